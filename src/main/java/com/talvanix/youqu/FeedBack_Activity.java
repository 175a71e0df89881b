/*
 * Collects feedback text, a contact value and up to nine picked images, then posts them to the
 * feedback endpoint. Commit is the entry point. With no images it posts at once through
 * CommitSuggest. With images, GetToken first asks the image-token endpoint for an upload token and
 * one target name per image; UploadImage then puts each file, and its completion callback calls
 * CommitSuggest once the count of successful uploads matches the number of names. mSelectPath
 * holds the picked paths and is shared by the grid adapter, the picker round trip and the
 * uploader, while uploadList carries the upload results that CommitSuggest sends as imgs.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.dordebex.common.MethodUtils;
import com.talvanix.config.AppConfig;
import com.talvanix.view.GridViewForScrollview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import multi_image_selector.MultiImageSelectorActivity;
import multi_image_selector.adapter.Select_GridViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description  用户帮助反馈Activity界面
 */
public class FeedBack_Activity extends Activity{
    /**
     * Request code that onActivityResult matches so that only the picker's result replaces the
     * selection.
     */
    private static final int REQUEST_IMAGE = 2;

    private EditText id_content;
    private EditText id_Phone;

    private TextView id_commit;
    private LinearLayout btngoback;
    private GridViewForScrollview gridView;

    /**
     * Holds res.toString() of each successful upload, and CommitSuggest sends it in List.toString
     * form, for example "[x, y]". ShowImagechose and UploadImage both empty it, so it only
     * reflects the latest upload run.
     */
    private ArrayList<String> uploadList;

    private Select_GridViewAdapter adapter;//显示选择图片的适配器

    /**
     * 保存选择好的图片
     */
    private ArrayList<String> mSelectPath;

    /**
     * Created once in setGridView and reused across attempts; the upload progress callback styles
     * and shows it, and the last completion dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Volatile because the dialog's cancel listener writes it on the UI thread while the upload
     * library's cancellation signal reads it from its own threads.
     */
    private volatile boolean isCancelled =false;//判断图片上传是否被取消
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.feedback_activity);
        InitView();
    }
    DisplayImageOptions options;
    /**
     * 显示图片选择对话框
     */
    public void ShowImagechose(){
        // The upload results are emptied before the picker opens; the current selection is kept,
        // handed to the picker as default_list and replaced only when the picker returns a result.
        uploadList.clear();
        int selectedMode = 1;

        // Caps the selection at nine, so GetToken asks for at most nine names.
        int maxNum = 9;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", maxNum);
        // 设置模式 (多选)
        intent.putExtra("select_count_mode", selectedMode);
        // 默认选择图片,回填选项(支持String ArrayList)
        if(mSelectPath!=null&&mSelectPath.size()>0)
            intent.putExtra("default_list", mSelectPath);


        // The chosen paths come back in onActivityResult under REQUEST_IMAGE.
        startActivityForResult(intent, REQUEST_IMAGE);

}
    /**
     * 初始化视图
     */
    private void InitView() {
        btngoback = (LinearLayout) findViewById(R.id.btngoback);
        btngoback.setOnClickListener(onClickListener);

        id_content = (EditText) findViewById(R.id.id_content);
        id_Phone= (EditText) findViewById(R.id.id_Phone);

        id_commit = (TextView) findViewById(R.id.id_commit);
        id_commit.setOnClickListener(onClickListener);

        // setGridView creates uploadList and mSelectPath, so it has to run before any click can
        // reach Commit or the picker.
        setGridView();
    }
    /**
     * 按钮点击事件监听函数
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Dispatches on view id; any other id falls through and does nothing.
            switch (v.getId()){
                case R.id.btngoback:
                    finish();
                    break;
                case R.id.id_commit:
                    Commit();
                    break;
            }
        }
    };
    /**
     * 设置图片选择GRIDVIEW
     */
    private void setGridView() {
        progressDialog=new ProgressDialog(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dialog.cancel also dismisses the dialog, so besides stopping pending puts
                // through the signal, this makes the isShowing check in the completion handler
                // fail and the feedback is not posted.
                isCancelled=true;//取消上传
            }
        });
        uploadList=new ArrayList<>();
        mSelectPath=new ArrayList<>();
        gridView= (GridViewForScrollview) findViewById(R.id.id_selectimage);
        // The adapter is given mSelectPath itself, so changing the list and then calling
        // notifyDataSetChanged is enough to redraw the grid. The callback handles the delete icon
        // and the add tile.
        adapter= new Select_GridViewAdapter(this, mSelectPath, new Select_GridViewAdapter.ClickCallBack() {
            @Override
            public void Click(View v) {
                switch (v.getId()) {
                    case R.id.id_del_image:
                        // getTag returns Object, so this calls remove(Object) and drops the entry
                        // equal to the tag, not the one at an index.
                        mSelectPath.remove(v.getTag());
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.pic_item:
                        ShowImagechose();
                        break;
                }
            }
        },6);

        gridView.setAdapter(adapter);
        // Tapping any grid cell also opens the picker with the current selection.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
              ShowImagechose();
            }


        });
    }
    /**
     * 提交反馈
     */
    private void CommitSuggest() {
        // Posts content, contact, the uid when logged in, and the image results. Only code 0
        // counts as success.
        String url= AppConfig.feedback;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject=new JSONObject(response);
                            // A non-zero code leaves the screen open with no message; a malformed
                            // body is only printed by the catch.
                            if(jsonObject.getInt("code")==0){
                                    MethodUtils.MyToast(FeedBack_Activity.this,"提交成功！");
                                    finish();

                               }

                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The selection is kept after a network failure, so tapping commit again calls
                // GetToken and uploads every image again.
                MethodUtils.MyToast(FeedBack_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = new HashMap<>();
                return headMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // Volley calls getParams when it builds the body, so the fields are read at send
                // time, not when the request is queued.
                Map<String, String> map = new HashMap<>();
                map.put("content", id_content.getText().toString());
                if (MyApplication.getLocalStore().getLogin()==true)//登录了则提交UID
                    map.put("uid", MyApplication.getLocalStore().getUserData().getUid());
                // imgs is left out when no upload finished, so a text-only feedback carries no
                // image key.
                if(uploadList.size()>0)//判断是否提交了图片地址
                map.put("imgs",uploadList.toString());
                map.put("contact",id_Phone.getText().toString());

                return AppConfig.GetToken(map, AppConfig.feedback,FeedBack_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
    /**
     * 提交反馈
     */
    private void Commit() {
        // Only an exactly empty string is rejected; text made only of spaces is sent.
        if(id_content.getText().toString().equals("")){
            MethodUtils.MyToast(FeedBack_Activity.this,"请输入内容！");
        }else if(mSelectPath.size()>0){
            GetToken();
        }
        else {
            CommitSuggest();
        }

    }
    /**
     * 获取上传图片资源的token
     */
    private void GetToken() {
        String url = AppConfig.imgtoken;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                           JSONObject jsonObject=new JSONObject(response);
                            // The response must have result.token and result.paths; if either is
                            // missing, JSONException lands in the catch and nothing else happens.
                            String ImageToken=jsonObject.getJSONObject("result").getString("token");
                            // The length of paths decides how many puts UploadImage issues, one
                            // per name, each paired with the path at the same index.
                            JSONArray paths=jsonObject.getJSONObject("result").getJSONArray("paths");
                            UploadImage(mSelectPath,ImageToken,paths);
                        } catch (Exception e) {
                             e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MethodUtils.MyToast(FeedBack_Activity.this,"请求失败，请检查网络状态后重试！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headMap = new HashMap<>();
                return headMap;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Asks for one name per selected image, for example "3" for three pictures.
                map.put("num",mSelectPath.size()+"");


                return AppConfig.GetToken(map, AppConfig.imgtoken,FeedBack_Activity.this);
            }
        };
        MyApplication.getQueue().add(stringRequest);
    }
    /**
     * 上传图片
     * @param imagePaths 图片列表
     * @param ImageToken 图片上传token
     * @param filenameList 上传后图片文件名列表
     */
    private void UploadImage(final ArrayList<String> imagePaths, final String ImageToken, final JSONArray filenameList) {
        // Uploads are queued from a background thread, one put per name in filenameList. The
        // callbacks then update uploadList and the dialog, and call CommitSuggest once the last
        // upload completes. Results of an earlier try are dropped first.
        uploadList.clear();
        // Clears a cancel left over from an earlier attempt so this run's uploads are not stopped
        // at once.
        isCancelled=false;
        new Thread(){
            public void run(){
            for (int i=0;i<filenameList.length();i++){
                try {
                    // The key is the server name plus the local file's extension, for example name
                    // "abc" with path "/sdcard/x.jpg" gives "abc.jpg".
                    MyApplication.GetUpLoadManage().put(imagePaths.get(i),filenameList.getString(i)+imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf(".")), ImageToken,new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // Each successful completion appends one entry, so the list size counts
                            // finished uploads; a failed one (res is null) is not counted.
                            if (!info.isOK()) {
                                return;
                            }
                            uploadList.add(res.toString());
                             //上传完成后判断一下是否全部上传OK了。
                             if(uploadList.size()==filenameList.length()&&progressDialog.isShowing()){
                                 // Dismissed before posting; the isShowing test above also makes a
                                 // cancelled run skip CommitSuggest.
                                 progressDialog.dismiss();
                                   CommitSuggest();
                             }



                        }
                    }, new UploadOptions(null, null, false, new UpProgressHandler() {
                        // Runs on each progress report and reconfigures the same dialog each time.
                        // The bar shows finished uploads out of selected images, for example 2 of
                        // 5, whatever the percent is.
                        @Override
                        public void progress(String key, double percent) {

                            //上传进度
                            //设置水平进度条
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            //设置对话框的进度条提示文本显示
                            progressDialog.setMessage("正在上传图片,请稍候...");
                            //设置对话框进度条的进度
                            progressDialog.setProgress(uploadList.size());
                            //设置对话框进度条是否可以取消
                            progressDialog.setCancelable(true);
                            /* 设置对话框进度数字显示格式*/
                            progressDialog.setProgressNumberFormat("%1d %2d");
                            //设置进度条最大进度值
                            progressDialog.setMax(imagePaths.size());
                            //显示进度条对话框
                            progressDialog.show();

                        }
                    }, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            // Polled by the upload library, so a cancel stops only puts still in
                            // progress or waiting.
                            return isCancelled;
                        }
                    }));
                } catch (JSONException e) {
                    // A bad name at index i skips only that image; the success count then never
                    // reaches the total, so no feedback is posted.
                    e.printStackTrace();
                }
            }
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The picker's list replaces the whole selection; a cancelled picker keeps the old
                // one.
                mSelectPath.clear();
                mSelectPath.addAll( data.getStringArrayListExtra("select_result"));
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * 多处方点击隐藏EDITTEXT键盘
     * @param ev MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden when AppConfig.isShouldHideInput approves the
        // focused view and touch, and then the event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AppConfig.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
