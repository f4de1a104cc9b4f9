/*
 * Checks the regex input filter and the filter sets built by InputFilters. Characters the pattern
 * matches are removed from typed text, and a span laid over the input survives. Input with nothing
 * to remove comes back as the same object. Filters set on an editable apply as text is appended.
 */
package app.util.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegexFilterTest {

    @Test
    public void removesWhatThePatternMatchesAndKeepsTheUnderline() {
        // The pattern matches each run of characters that are not upper-case letters or digits, so
        // "a1b2" loses "a" and "b" and becomes "12".
        RegexFilter filter = new RegexFilter("[^A-Z0-9]+");
        assertEquals("12", filter.filter("a1b2", 0, 4, null, 0, 0).toString());

        SpannableString underlined = new SpannableString("a1b2");
        underlined.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        CharSequence out = filter.filter(underlined, 0, 4, null, 0, 0);
        assertEquals("12", out.toString());
        assertTrue(((Spanned) out).getSpans(0, out.length(), UnderlineSpan.class).length == 1);

        SpannableString clean = new SpannableString("AB12");
        clean.setSpan(new UnderlineSpan(), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Nothing in "AB12" matches, so the identity check (not equality) shows the filter handed
        // back the source itself.
        assertTrue(filter.filter(clean, 0, 4, null, 0, 0) == clean);
    }

    @Test
    public void codeFieldStripsBeforeItsLimitAndTextFieldDropsSpaces() {
        SpannableStringBuilder code = new SpannableStringBuilder();
        code.setFilters(InputFilters.createCodeFilters(4));
        code.append("ab-12CD3");
        // Stripping turns "ab-12CD3" into "12CD3", and the limit of 4 cuts that to "12CD"; capping
        // first would have kept only "1".
        assertEquals("12CD", code.toString());

        SpannableStringBuilder name = new SpannableStringBuilder();
        name.setFilters(InputFilters.createFilters(0));
        name.append("my cam 1");
        // With createFilters(0) only the spaces are dropped, and letters and digits stay.
        assertEquals("mycam1", name.toString());
    }
}
