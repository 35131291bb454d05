/*
 * Edits one field of the signed-in user's profile: the nickname, ship name or ship number, chosen
 * by the type extra that toUpdateInfoActivity puts in the launching intent. onCreate shows the
 * matching title and pre-fills the field from App.self.user. The right-hand confirm button rejects
 * empty input and otherwise calls update. update sends the value as a small JSON object and, on
 * success, replaces App.self.user with the user the server returns.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.User;
import com.garrador.client.data.Userdata;
import com.garrador.client.utils.StringUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class UpdateInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TYPE_TAG= "type";
    /**
     * The three types run from 1 to 3 with no gaps, which the range check in onCreate relies on.
     */
    public static final int TYPE_NICKNAME=1;
    public static final int TYPE_SHIP_NAME=2;
    public static final int TYPE_SHIP_NO=3;

    int type;
    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        // A missing extra means nickname editing.
        type = getIntent().getIntExtra(TYPE_TAG,TYPE_NICKNAME);
        // An out-of-range type leaves the layout shown with no title, no pre-filled value and no
        // click handlers attached.
        if(type<TYPE_NICKNAME|| type>TYPE_SHIP_NO){
            return;
        }
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        mEditText = findViewById(R.id.edite_view);
        if(type==TYPE_NICKNAME){
            ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.update_nike);
            mEditText.setText(App.self.user.username);
        }else if(type==TYPE_SHIP_NAME){
            ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.update_shipname);
            mEditText.setText(App.self.user.shipname);
        }else{
            ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.update_shipno);
            mEditText.setText(App.self.user.shipno);
        }

        TextView right = findViewById(R.id.comm_txt_btn_right);
        right.setText(R.string.sure);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        } else if (R.id.comm_txt_btn_right == id) {
            String content = mEditText.getText().toString().trim();
            if(StringUtil.isNull(content)){
                // Empty input shows a type-specific prompt and sends nothing.
                if(type==TYPE_NICKNAME)
                    Toast.makeText(act,R.string.input_nike,Toast.LENGTH_SHORT).show();
                else if(type==TYPE_SHIP_NAME)
                    Toast.makeText(act,R.string.input_shipname,Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(act,R.string.input_shipno,Toast.LENGTH_SHORT).show();
            }else{
                //update
                update(content);
            }
        }
    }

    private void update(final String content) {
        new AsyncDialog<Result<User>>(act).runAsync(new Callable<Result<User>>() {
            @Override
            public Result<User> call() throws Exception {
                HashMap<String, String> params = new HashMap<>();
                // quoted and escaped so the input stays a single JSON string value
                String value = JSONObject.quote(content);
                // The key is unquoted and chosen by type; e.g. the nickname Bo"b is sent as
                // userInfo {username:"Bo\"b"}.
                if(type==TYPE_NICKNAME)
                    params.put("userInfo","{username:"+value+"}");
                else if(type==TYPE_SHIP_NAME)
                    params.put("userInfo","{shipname:"+value+"}");
                else
                    params.put("userInfo","{shipno:"+value+"}");
                return Userdata.updateUser(params);
            }
        }, new CallBack<Result<User>>() {
            @Override
            public void run(Result<User> result) {
                if(result != null && result.isOk()){
                    // The returned user replaces the cached one, so later reads of App.self.user
                    // see the new value.
                    App.self.user = result.data;
                    Toast.makeText(act, R.string.submit_ok,Toast.LENGTH_SHORT).show();
                    finish();
                }else
                    Toast.makeText(act, result != null ? result.message : getString(R.string.http_err),Toast.LENGTH_SHORT).show();
            }
        },R.string.http_connection);
    }


    /**
     * Launches the editor; type should be one of the TYPE_ constants, since onCreate bails out on
     * any other value.
     */
    public static void toUpdateInfoActivity(Activity act,int type){
        Intent intent = new Intent(act,UpdateInfoActivity.class);
        intent.putExtra(TYPE_TAG,type);
        act.startActivity(intent);
    }

}
