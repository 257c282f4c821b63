/*
 * Builds a CourseItem from JSON and passes it as the serializable "section" extra to
 * PicTxtWebviewActivity. The test then checks that the activity's WebView last loaded the section
 * view page keyed by the item's id, and that the title bar shows the item's title.
 */
package com.zaldevo.imooc.ui.mymooc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.zaldevo.imooc.logic.model.CourseItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A picture-text section opens its page on the server under the section's title. */
@RunWith(RobolectricTestRunner.class)
public class PicTxtWebviewActivityTest {

    @Test
    public void theSectionPageLoadsUnderItsTitle() {
        CourseItem section = new CourseItem().fromJson("{\"id\":\"10112\",\"title\":\"呼吸要领\",\"type\":\"text\"}");
        Bundle bundle = new Bundle();
        // The key "section" must match the one the activity reads. The id 10112 from the JSON ends
        // up as the id query parameter of the loaded page.
        bundle.putSerializable("section", section);
        // setup() runs create, start and resume, so the page has loaded and the title is set
        // before the asserts run.
        PicTxtWebviewActivity page = Robolectric.buildActivity(PicTxtWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicTxtWebviewActivity.class).putExtras(bundle)).setup().get();
        assertEquals("https://elearning.example/learnspace/mobile/section_view.action?id=10112",
                shadowOf((WebView) page.findViewById(R.id.wb_pictxt)).getLastLoadedUrl());
        assertEquals("呼吸要领", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
    }
}
