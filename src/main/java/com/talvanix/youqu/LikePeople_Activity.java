package com.talvanix.youqu;

import android.app.Activity;

/**
 * 点赞的人（暂无入口数据）
 */
public class LikePeople_Activity extends Activity {
}
