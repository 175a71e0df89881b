/*
 * Lets the user pick photos from the device's image store in a grid, optionally led by a camera
 * tile, and returns the chosen absolute paths under "select_result" with RESULT_OK. Intent extras
 * set up each run: show_camera; select_count_mode (1 allows several up to max_select_count,
 * default 9, and any other value allows one); and default_list, which holds pre-selected paths. In
 * mode 1, taps toggle the selection and the done button returns it. In mode 0, a tap or a new
 * photo returns at once. resultList is the one selection state, read by the check marks, the
 * counter and the returned intent.
 */
package multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dordebex.common.MethodUtils;

import java.io.File;
import java.util.ArrayList;

import multi_image_selector.view.SquaredImageView;

/**
 * 图片选择：相册网格、可选拍照，返回 "select_result"（本地路径列表）
 */
public class MultiImageSelectorActivity extends Activity {
    private static final int REQUEST_CAMERA = 100;
    /**
     * Paths are loaded once in onCreate, newest first. The grid indexes into this list after
     * removing the camera tile's offset.
     */
    private ArrayList<String> mImages = new ArrayList<String>();
    private ArrayList<String> resultList = new ArrayList<String>();
    private boolean showCamera;
    private int maxCount;
    private int mode;
    private File mTmpFile;
    private TextView id_commit;
    private ImageAdapter adapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_image_selector_activity);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", true);
        mode = intent.getIntExtra("select_count_mode", 1);
        // Any mode other than 1 caps the count at one, so with no defaults, mode 0 shows a 完成(0/1)
        // counter.
        maxCount = mode == 1 ? intent.getIntExtra("max_select_count", 9) : 1;
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_list");
        if (defaults != null) {
            resultList.addAll(defaults);
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        findViewById(R.id.btngoback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by this button sets no result, so the caller gets RESULT_CANCELED and no
                // path list.
                finish();
            }
        });
        id_commit = (TextView) findViewById(R.id.id_commit);
        id_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Finish();
            }
        });
        LoadImages();
        GridView grid = (GridView) findViewById(R.id.id_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera tile only when showCamera is set. Every other position
                // goes through getItem, which removes that offset.
                if (showCamera && position == 0) {
                    OpenCamera();
                } else {
                    SelectImage((String) adapter.getItem(position));
                }
            }
        });
        UpdateDone();
    }

    //相册图片，最新的在前
    private void LoadImages() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path, or whose file no longer exists on disk, are skipped, so
                // the grid only offers files that are present.
                if (path != null && new File(path).exists()) {
                    mImages.add(path);
                }
            }
        } catch (Exception e) {
            // A failed query keeps whatever paths were read before it, and the finally block still
            // closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void SelectImage(String path) {
        // In mode 0, the tapped path replaces any pre-selection and the screen returns it
        // immediately.
        if (mode == 0) {
            resultList.clear();
            resultList.add(path);
            Finish();
            return;
        }
        // contains is checked first, so a selected image can always be unselected, even at the
        // limit. For example, with max 9 and 9 selected, tapping a selected image drops the count
        // to 8, while tapping an unselected one only shows the toast.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (resultList.size() >= maxCount) {
            MethodUtils.MyToast(this, "最多只能选择" + maxCount + "张图片");
            return;
        } else {
            resultList.add(path);
        }
        // Redraws the grid so check marks follow the new selection, then refreshes the counter.
        adapter.notifyDataSetChanged();
        UpdateDone();
    }

    private void OpenCamera() {
        // In mode 1, a full selection blocks the camera, because onActivityResult appends the new
        // photo without checking the limit again.
        if (resultList.size() >= maxCount && mode == 1) {
            MethodUtils.MyToast(this, "最多只能选择" + maxCount + "张图片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle the capture intent, this shows a toast and stops, instead of
        // letting startActivityForResult throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            MethodUtils.MyToast(this, "没有可用的相机");
            return;
        }
        //允许以 file:// 交给相机
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The VM policy set just above applies to the whole process, not only to this hand-off.
        // The photo file is named with a millisecond timestamp in the external cache directory,
        // and EXTRA_OUTPUT tells the camera to write the full image there.
        mTmpFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any resultCode other than RESULT_OK, adds nothing and keeps the
        // screen open. A result with no temp file set is also ignored.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && mTmpFile != null) {
            if (mode == 0) {
                resultList.clear();
            }
            // In mode 0 the photo replaces the selection; in mode 1 it is appended. Either way,
            // the screen returns at once.
            resultList.add(mTmpFile.getAbsolutePath());
            Finish();
        }
    }

    private void UpdateDone() {
        // For example, 2 selected with the default limit shows 完成(2/9).
        id_commit.setText("完成(" + resultList.size() + "/" + maxCount + ")");
    }

    private void Finish() {
        Intent data = new Intent();
        // resultList is returned as it stands, including default_list paths the user did not
        // unselect.
        data.putStringArrayListExtra("select_result", resultList);
        setResult(RESULT_OK, data);
        finish();
    }

    class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell is added when the camera tile is shown, so 20 images give 21 cells.
            return mImages.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // For example, with the camera shown, position 3 maps to mImages.get(2). Callers must
            // keep position 0 away from this method in that case, because it would map to -1;
            // onItemClick and getView both check for it first.
            return mImages.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MultiImageSelectorActivity.this)
                        .inflate(R.layout.multi_image_selector_item, parent, false);
            }
            SquaredImageView image = (SquaredImageView) convertView.findViewById(R.id.id_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.id_check);
            if (showCamera && position == 0) {
                // A recycled cell may still have a photo load pending. Cancelling it stops a late
                // image from replacing the camera icon.
                ImageLoader.getInstance().cancelDisplayTask(image);
                image.setImageResource(android.R.drawable.ic_menu_camera);
                check.setVisibility(View.GONE);
            } else {
                String path = (String) getItem(position);
                ImageLoader.getInstance().displayImage("file://" + path, image, options);
                // The check mark is recomputed from resultList on every bind, so a recycled cell
                // never keeps a stale mark.
                check.setVisibility(resultList.contains(path) ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
