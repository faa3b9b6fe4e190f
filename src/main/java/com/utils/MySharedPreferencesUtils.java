/*
 * Saves and reads string values under caller-chosen keys in the private preferences file "mytime",
 * through the Context given to the constructor. The no-argument constructor leaves that context
 * null, so both methods need the one-argument form.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

public class MySharedPreferencesUtils extends AppCompatActivity {

    private Context mContext;

    public MySharedPreferencesUtils() {
    }

    public MySharedPreferencesUtils(Context context) {
        mContext = context;
    }

    /*同步Time到SharedPreferences文件中，设置key值为key，value值为value*/
    public void saveTimeToSP(String key,String value){
        SharedPreferences.Editor editor=mContext.getSharedPreferences("mytime",MODE_PRIVATE).edit();
        editor.putString(key,value);
        // commit writes to disk synchronously before returning.
        editor.commit();
    }
    /*根据key值获取到上一次保存的时间*/
    public String getTimeToSP(String key){
        SharedPreferences prefs= mContext.getSharedPreferences("mytime",MODE_PRIVATE);
        // A missing key yields an empty string.
        String time=prefs.getString(key,"");
        if(time==null){
            time="null";
        }
        return time;
    }
}
