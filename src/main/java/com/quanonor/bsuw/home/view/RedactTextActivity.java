package com.quanonor.bsuw.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.quanonor.bsuw.R;

/**
 * 旧版图文编辑：编辑一段文字（extra "text"），完成后把 "redacttext" 交回发布页
 */
public class RedactTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redact_text);
        EditText edText = findViewById(R.id.ed_redact_text);
        String text = getIntent().getStringExtra("text");
        if (text != null) {
            edText.setText(text);
        }
        findViewById(R.id.tv_redact_sure).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("redacttext", edText.getText().toString()));
            finish();
        });
    }
}
