/*
 * Shows one image from a list at a fixed height, and on a tap opens a full-screen pager of the
 * whole list at the same position. newInstance packs the list, position and a title into the
 * arguments. onCreate unpacks the list and position, which onCreateView then uses.
 */
package com.garrador.client.ui.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.utils.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleImageFragment extends BaseFragment {

    private static final String IMAGE_DATA_EXTRA = "resId";
    private static final String IMAGE_CURSOR = "cursor";
    private static final String IMAGE_TITLE = "title";
    private LayoutInflater mInflater;
    private SimpleDraweeView mImageView;
    private ArrayList<String> mImage;
    private int cursor;

    /**
     * imgs must be Serializable, such as an ArrayList, because it is stored with putSerializable
     * and cast back in onCreate; cursor is the index to show.
     */
    public static SimpleImageFragment newInstance(String title, List<String> imgs, int cursor) {
        final SimpleImageFragment f = new SimpleImageFragment();

        final Bundle args = new Bundle();
        args.putSerializable(IMAGE_DATA_EXTRA, (Serializable) imgs);
        args.putInt(IMAGE_CURSOR, cursor);
        args.putString(IMAGE_TITLE, title);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The list is copied into an ArrayList so it can be handed on as an Intent extra.
        mImage = new ArrayList<>((List<String>) (getArguments() != null ? getArguments().getSerializable(IMAGE_DATA_EXTRA) : null));
        // Without arguments the position falls back to 0.
        cursor = getArguments() != null ? getArguments().getInt(IMAGE_CURSOR) : 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        final View root = inflater.inflate(R.layout.simple_image_fragment, container, false);
        mImageView = root.findViewById(R.id.imageView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Fixed height of 275 dp, converted to pixels for the device density.
        layoutParams.height = DensityUtils.dp2px(App.self, 275);
        // cursor must be a valid index into the list, otherwise get throws.
        mImageView.setImageURI(Uri.parse(mImage.get(cursor)));
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, ViewPagerActivity.class);
                // The pager gets the whole list and the index so it opens on the same image.
                intent.putExtra("position", cursor);
                intent.putExtra("photos", mImage);
                act.startActivity(intent);
            }
        });
        return root;
    }
}
