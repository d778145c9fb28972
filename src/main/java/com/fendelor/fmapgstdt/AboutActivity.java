/*
 * Shows a fixed about screen under a toolbar that is fitted to the status bar, and closes when the
 * toolbar's return icon is tapped.
 */
package com.fendelor.fmapgstdt;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendelor.fmapgstdt.utils.TintBarUtil;

public class AboutActivity extends AppCompatActivity {
    ImageView mReturnIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TintBarUtil.fitTitleBar(this,findViewById(R.id.tool_bar));

        // Must run before IniViewListener, which attaches its click handler to the mReturnIV
        // reference looked up here.
        InitContentView();

        IniViewListener();
    }

    private void IniViewListener() {

        mReturnIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void InitContentView() {
        mReturnIV = findViewById(R.id.id_toolbar_return);



    }


}
