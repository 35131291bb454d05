/*
 * Lets a signed-in user set the title, text and up to eight pictures of a News item passed in as
 * an extra, then uploads and saves it. Pictures come from the gallery, the camera or the item's
 * existing comma-separated photo URLs. Each one goes through onAddPic, which keeps imgs and the
 * tiles in mFlowLayout in the same order, with the add tile last. On submit, a background task
 * uploads every local path, rebuilds news.photo from the resulting URLs and calls
 * NewsData.saveInfo. On success it broadcasts ACTION_NEWS_REFRESH locally and closes the screen.
 */
package com.garrador.client.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.widget.FlowLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.Config;
import com.garrador.client.R;
import com.garrador.client.bean.News;
import com.garrador.client.bean.UploadHeadResult;
import com.garrador.client.data.NewsData;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.ui.my.MenuPop;
import com.garrador.client.ui.my.UserInfoActivity;
import com.garrador.client.utils.DensityUtils;
import com.garrador.client.utils.ScreenUtils;
import com.garrador.client.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class NewsPubStepTowActivity extends BaseActivity implements View.OnClickListener, MenuPop.OnMenuChooseListener {
    /**
     * Extra key under which toNewsPubStepTowActivity stores the News and onCreate reads it back.
     */
    private static final String NEWS = "news";

    /**
     * Picture sources in display order, either remote URLs starting with "http" or local file
     * paths. onAddPic rejects a string already in the list, and mDelPic removes an entry by the
     * tile's tag.
     */
    ArrayList<String> imgs = new ArrayList<>();
    View addPic;
    FlowLayout mFlowLayout;
    int len = 0;

    MenuPop mMenuPop;
    EditText mTitle, mContent;
    News news;

    int margen;

    /**
     * Upper bound on pictures; once imgs holds this many, the add tile is left out of the layout.
     */
    private static final int IMG_MAX = 8;

    /**
     * Sent through LocalBroadcastManager after a successful save, so only receivers in this app's
     * process get it.
     */
    public static final String ACTION_NEWS_REFRESH = "com.garrador.client.news.refresh";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_news_step2);

        // The screen needs the item to work, so a missing extra closes it at once.
        news = (News) getIntent().getSerializableExtra(NEWS);
        if (news == null) {
            finish();
            return;
        }

        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        mTitle = findViewById(R.id.title_edite_view);
        mContent = findViewById(R.id.content_edite_view);
        findViewById(R.id.submit).setOnClickListener(this);

        mFlowLayout = findViewById(R.id.pic_list);

        if (!StringUtil.isNull(news.descri)) {
            mContent.setText(news.descri);
        }

        // A non-empty title selects the edit heading; an empty or null one selects the publish
        // heading.
        if (!StringUtil.isNull(news.title)) {
            mTitle.setText(news.title);
            ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.news_edit_title);
        } else {
            ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.news_pub_title);
        }

        addPic = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic_add, mFlowLayout, false);
        FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) addPic.getLayoutParams();
        margen = DensityUtils.dp2px(getApplicationContext(), 15);
        // Each tile takes a quarter of the screen width less one margin, and its height is the
        // width minus another margin.
        params.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
        // For example, a 1080 px wide screen with a 45 px margin gives (1080 - 45) / 4 = 258 px
        // wide and 213 px high, with the integer division dropping the fraction.
        params.height = params.width - margen;
        // The add tile goes in first; onAddPic later removes and re-adds it so it stays after the
        // pictures.
        mFlowLayout.addView(addPic);
        addPic.setOnClickListener(this);

        if (!StringUtil.isNull(news.photo)) {
            // Only entries beginning with "http" are shown, so any other text in the stored list
            // stays out of imgs and is dropped when news.photo is rebuilt on submit.
            String[] urls = news.photo.split(",");
            if (urls != null && urls.length > 0) {
                for (String url : urls) {
                    if (url.startsWith("http")) {
                        onAddPic(url);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.submit == id) {
            // Without a signed-in user the login screen opens and nothing is saved.
            if (App.self.user == null) {
                turnToActivity(LoginActivity.class, false);
            } else {
                // Title and text are written into the shared news object on the UI thread before
                // the background task reads it.
                news.title = mTitle.getText().toString().trim();
                news.descri = mContent.getText().toString().trim();
                new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {

                    @Override
                    public Result<Integer> call() throws Exception {
                        StringBuffer sb = new StringBuffer();
                        // Remote URLs are kept as they are and only local paths are uploaded. For
                        // example, a remote URL R followed by a local path L that uploads to U
                        // yields "R,U" once the trailing comma is dropped.
                        for (String img : imgs) {
                            if (img.startsWith("http")) {
                                sb.append(img).append(",");
                                continue;
                            }

                            Result<UploadHeadResult> uploadResult = NewsData.uploadPicture(img);
                            // The first failed upload ends the task with a new Result, so later
                            // pictures are not uploaded and saveInfo is not called.
                            if (!uploadResult.isOk()) {
                                return new Result<>();
                            }
                            sb.append(uploadResult.data.url).append(",");
                        }

                        // Drops the trailing comma.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }

                        news.photo = sb.toString();
                        // The user id is read inside the task, from the user that was checked
                        // before the task started.
                        news.userId = App.self.user.id;
                        return NewsData.saveInfo(news);
                    }
                }, new CallBack<Result<Integer>>() {
                    @Override
                    public void run(Result<Integer> result) {
                        // Runs on completion of the background call; on failure the screen stays
                        // open and shows the result's message.
                        if (result.isOk()) {
                            Toast.makeText(NewsPubStepTowActivity.this.act, R.string.submit_ok, Toast.LENGTH_SHORT).show();
                            LocalBroadcastManager.getInstance(NewsPubStepTowActivity.this.act).sendBroadcast(new Intent(ACTION_NEWS_REFRESH));
                            finish();
                        } else {
                            Toast.makeText(NewsPubStepTowActivity.this.act, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, R.string.http_connection);
            }
        } else if (R.id.add_pic_ll == id) {
            hideKeyBoard(act);
            if (len < IMG_MAX) {
                if (mMenuPop != null) {
                    mMenuPop.dismiss();
                }
                // Any popup still open is dismissed first so only one MenuPop is shown; this
                // activity receives the choice through onChoose.
                mMenuPop = new MenuPop(this);
                mMenuPop.showAtLocation(v, Gravity.CENTER, 0, 0);
                mMenuPop.setOnMenuChooseListener(this);
            }
        }
    }

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 103;
    public static final int REQUEST_CODE_CAPTURE_CAMERA = 104;

    @Override
    public void onChoose(int id) {
        if (R.id.take_pic == id) {
            getImageFromCamera(act);
        } else if (R.id.choose_album == id) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");// 相片类型
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    /**
     * Being static, it starts the capture from whichever activity is passed, and the result goes
     * to that activity's onActivityResult with REQUEST_CODE_CAPTURE_CAMERA. Without mounted
     * external storage it only shows a toast.
     */
    public static void getImageFromCamera(Activity act) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            act.startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
        } else {
            Toast.makeText(act.getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker or camera result is ignored without a message.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE) {
                if (data == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }

                Uri photoUri = data.getData();
                if (photoUri == null) {
                    Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                    return;
                }
                String[] projection = {MediaStore.Images.Media.DATA};
                // The file path is looked up in the media store's DATA column for the returned
                // URI; the cursor is closed by hand only below API 14.
                Cursor cursor = managedQuery(photoUri, projection, null, null, null);
                String picPath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                    cursor.moveToFirst();
                    picPath = cursor.getString(columnIndex);
                    try {
                        if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                        Log.e("BaseActivity", "error:" + e);
                    }
                }
                Log.e("BaseActivity", "imagePath = " + picPath);
                // Only these four exact suffixes pass. For example, a .jpeg or .Png file, or a
                // path the query did not return, is rejected with a toast.
                if (picPath != null && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG"))) {
                    onAddPic(picPath);
                } else {
                    Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
                // The camera result is read as a URI path first and, failing that, as the "data"
                // Bitmap extra, which is written to a timestamped jpg; a result with no intent
                // ends in the error toast.
                Uri uri = data != null ? data.getData() : null;
                String imagePath = null;
                if (uri != null) {
                    imagePath = uri.getPath();
                }

                if (StringUtil.isNull(imagePath)) {
                    Bundle bundle = data != null ? data.getExtras() : null;
                    // 获取相机返回的数据，并转换为图片格式
                    if (bundle != null) {
                        Bitmap photo = (Bitmap) bundle.get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
                        // The folder is created before writing, and the timestamped name gives
                        // each capture its own file.
                        new File(Config.PIC_BASE_PATH).mkdirs();
                        String spath = Config.PIC_BASE_PATH + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        // The picture is added only if the Bitmap was written to spath.
                        if (UserInfoActivity.saveImage(photo, spath)) {
                            onAddPic(spath);
                        }
                    } else {
                        Toast.makeText(this, "拍照出错", Toast.LENGTH_LONG).show();
                    }
                } else {
                    onAddPic(imagePath);
                }
            }
        }
    }


    private void onAddPic(String path) {

        // Duplicates are matched by exact string, so the same picture reached through a different
        // path or URL counts as new.
        if (imgs.contains(path)) {
            Toast.makeText(act, "此图片已存在", Toast.LENGTH_SHORT).show();
        } else {
            imgs.add(path);
            int size = imgs.size();
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pic, mFlowLayout, false);
            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) view.getLayoutParams();
            params.width = (ScreenUtils.getScreenWidth(getApplicationContext()) - margen) / 4;
            params.height = params.width - margen;

            SimpleDraweeView pic = view.findViewById(R.id.item_pic);

            if (path.startsWith("http")) {
                pic.setImageURI(Uri.parse(path));
            } else {
                pic.setImageURI(Uri.parse("file://" + path));
            }

            View del = view.findViewById(R.id.item_pic);
            // Tags link the pieces: the tile holds its path for removal from imgs, and the clicked
            // view holds the tile so mDelPic can find both.
            view.setTag(path);
            del.setTag(view);
            del.setOnClickListener(mDelPic);
            // Removing and re-adding the add tile keeps it last. Once size reaches IMG_MAX, for
            // example on the eighth picture, it stays out.
            mFlowLayout.removeView(addPic);
            mFlowLayout.addView(view);
            if (size < IMG_MAX)
                mFlowLayout.addView(addPic);
        }
    }

    private View.OnClickListener mDelPic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View tile = (View) v.getTag();
            mFlowLayout.removeView(tile);
            imgs.remove(tile.getTag());
            // Only a drop from a full list, for example from 8 to 7, brings the add tile back;
            // below that it is already in the layout.
            if (imgs.size() == IMG_MAX - 1) {
                mFlowLayout.addView(addPic);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here so it is not left showing over a destroyed activity.
        if (mMenuPop != null && mMenuPop.isShowing()) {
            mMenuPop.dismiss();
        }
    }

    /**
     * Opens the screen for the given item; passing null makes onCreate finish straight away.
     */
    public static void toNewsPubStepTowActivity(Activity act, News news) {
        Intent intent = new Intent(act, NewsPubStepTowActivity.class);
        intent.putExtra(NEWS, news);
        act.startActivity(intent);
    }
}
