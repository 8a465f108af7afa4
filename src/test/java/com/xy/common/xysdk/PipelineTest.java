package com.xy.common.xysdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;
import com.xy.common.xysdk.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PipelineTest {
    @Test
    public void privacyPageOpensWithItsLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XYUserAgreementPrivacyActivity.class)
                .putExtra("code", "3").putExtra("url", "http://127.0.0.1:1/privacy");
        XYUserAgreementPrivacyActivity activity = Robolectric.buildActivity(XYUserAgreementPrivacyActivity.class, intent).setup().get();
        TextView title = activity.findViewById(ResourceUtils.getResId(activity, "id", "xyyou_tv_title"));
        assertEquals("隐私政策", title.getText().toString());
    }
}
