package com.valvaren.leader.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private static MainActivity mInstance;
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public static Activity getInstance() {
        return mInstance;
    }
}
