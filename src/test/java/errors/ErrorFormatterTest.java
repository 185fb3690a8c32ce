package errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorFormatterTest {

    @Test
    public void hintFollowsTheCodeAndExpectedFailuresAreTold() {
        Context context = RuntimeEnvironment.getApplication();
        TextView hint = new TextView(context);

        ErrorFormatter.applyHint(context, hint, AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NO_PERMISSION, null);
        assertEquals(context.getString(R.string.error_hint_permission), hint.getText().toString());
        ErrorFormatter.applyHint(context, hint, AccessErrorCode.ACCESS_OUT_OF_SPACE, null);
        assertEquals(context.getString(R.string.error_hint_space), hint.getText().toString());
        ErrorFormatter.applyHint(context, hint, ExportErrorCode.EXPORT_UNKNOWN, new SecurityException());
        assertEquals(context.getString(R.string.error_hint_permission), hint.getText().toString());

        assertEquals("Error: ACCESS_OUT_OF_SPACE", ErrorFormatter.format(context, AccessErrorCode.ACCESS_OUT_OF_SPACE, null));
        assertTrue(ErrorFormatter.isExpected(new FileNotFoundException()));
        assertFalse(ErrorFormatter.isIgnorable(new IllegalStateException()));
    }
}
