package com.dralera.mock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * 关于
 */

public class AboutActivity extends AppCompatActivity {
    private TextView appVersion = null;
    private TextView mCopyright = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 设置图标和标题
        getSupportActionBar().setTitle(getString(R.string.nav_title_about));
        // 显示返回键
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appVersion = findViewById(R.id.about_appVersion);
        appVersion.setText(getVersionName(this));

        mCopyright = findViewById(R.id.about_copyright);
        mCopyright.setText(String.format(BaseApplication.getInstance().getString(R.string.app_copyright), getString(R.string.app_name)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToMain();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 回到主界面
     */
    private void backToMain() {
        // Home is started explicitly with a new intent before this activity finishes, rather than
        // by returning through the back stack.
        Intent intent = new Intent(AboutActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of zero limits this to the first key-down, so holding back does not start
        // home repeatedly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // to parent activity.
            backToMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish so that it replaces the default exit
        // animation for this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    /**
     * 得到软件版本名字
     */
    private String getVersionName(Context context) {
        // Returns an empty string when the context is null or the package lookup fails. Otherwise
        // it returns the version label resource followed directly by versionName, with no
        // separator added.
        String result = "";
        if (context != null) {
            PackageInfo pkg = null;
            try {
                pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (pkg != null) {
                result = getString(R.string.version) + pkg.versionName;
            }
        }
        return result;
    }
}
