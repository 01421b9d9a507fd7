package com.valvaren.leader.activity;

import androidx.appcompat.app.AppCompatActivity;

public class FlashActivity extends AppCompatActivity {
}
