/*
 * Shows the fixed content of activity_tallavo_protocl and closes the screen when the top-bar right
 * image is tapped; it loads no data and returns no result.
 */
package com.tallavo.tallavo.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tallavo.tallavo.R;
import com.tallavo.tallavo.base.BaseActivity;

public class TallavoProtoclActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tallavo_protocl);

        ((ImageView) findViewById(R.id.top_bar_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
