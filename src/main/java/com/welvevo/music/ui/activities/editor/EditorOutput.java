/*
 * Shows the editor output screen: the activity inflates its layout, backs the view pager with a
 * SectionsPagerAdapter on the support fragment manager, and links the tab strip to it.
 */
package com.welvevo.music.ui.activities.editor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welvevo.music.R;
import com.welvevo.music.ui.activities.editor.main.SectionsPagerAdapter;

public class EditorOutput extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_output);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Linking takes tab labels from the adapter's getPageTitle and keeps tab taps and page
        // swipes in step.
        tabs.setupWithViewPager(viewPager);
    }
}
