/*
 * Gathers callbacks for several library interfaces in one class, so one object can serve as any of
 * the listed callback types. Only isValid(Object) and report depend on kind, which picks the
 * static check that receives the argument. Every other method ignores kind and behaves the same
 * for each instance.
 */
package app.init;

import com.google.android.material.textfield.x_2;
import com.zalnotix.tvguide.TVGuideApplication;
import com.monetization.ads.exo.drm.g;
import com.monetization.ads.exo.drm.m_2;
import com.monetization.ads.exo.drm.n_2;
import com.yandex.div.core.DivPreloader;
import com.yandex.div.histogram.HistogramFilter;
import com.yandex.div.histogram.util.Cancelable;
import com.yandex.div.internal.AssertionErrorHandler;
import com.yandex.div.internal.parser.JsonParser;
import com.yandex.div.internal.parser.JsonParserKt;
import com.yandex.div.internal.parser.JsonTemplateParser;
import com.yandex.div.internal.parser.JsonTopologicalSorting;
import com.yandex.div.internal.parser.ListValidator;
import com.yandex.div.internal.parser.ValueValidator;
import com.yandex.div2.ArrayVariable;
import com.yandex.div2.BoolVariable;
import com.yandex.div2.ColorVariable;
import com.yandex.div2.DictVariable;
import com.yandex.mobile.ads.common.InitializationListener;

import tabs.CertificatesLock;
import tabs.TabTitleSetter;

import java.util.List;
import java.util.UUID;

import obvirel.TVGuide.R;

public final class InitCallbacks implements Cancelable, HistogramFilter, AssertionErrorHandler, ValueValidator, ListValidator,
        x_2, g.b_2, m_2.c_2, CertificatesLock, InitializationListener,
        DivPreloader.Callback {
    /**
     * Read only by isValid(Object) and report, and the two use different numbering. Kind 1 changes
     * the result of report but sends isValid to the default DictVariable check.
     */
    public final int kind;

    public InitCallbacks(int kind) {
        this.kind = kind;
    }

    @Override
    public m_2 a(UUID uuid) {
        return n_2.d(uuid);
    }

    @Override
    public void applyTabTitle(TabTitleSetter tabTitleSetter, int position) {
        // Position 0 gets the my_tab string. Every other position, including any beyond the second
        // tab, gets all_tab.
        tabTitleSetter.setText(position == 0 ? R.string.my_tab : R.string.all_tab);
    }

    @Override
    public void finish(boolean value) {
        DivPreloader.a(value);
    }

    @Override
    public boolean isValid(Object value) {
        // Kinds not listed, such as 0, 1 or 6, fall through to DictVariable.a. Kinds 4, 7 and 8
        // pass the value without a cast. All others cast it to String first, so a non-String value
        // throws ClassCastException there, while null passes the cast.
        switch (kind) {
            default:
                return DictVariable.a((String) value);
            case (4):
                return JsonParser.b(value);
            case (5):
                return JsonParser.d((String) value);
            case (7):
                return JsonParserKt.a(value);
            case (8):
                return JsonParserKt.b(value);
            case (9):
                return JsonTemplateParser.a((String) value);
            case (10):
                return JsonTopologicalSorting.b((String) value);
            case (11):
                return JsonTopologicalSorting.a((String) value);
            case (23):
                return ArrayVariable.b((String) value);
            case (24):
                return ArrayVariable.a((String) value);
            case (25):
                return BoolVariable.b((String) value);
            case (26):
                return BoolVariable.a((String) value);
            case (27):
                return ColorVariable.b((String) value);
            case (28):
                return ColorVariable.a((String) value);
        }
    }

    @Override
    public boolean isValid(List list) {
        return JsonParser.c(list);
    }

    @Override
    public void onInitializationCompleted() {
        // Only reads the application's static field; the value is unused
        int defaultFlag = TVGuideApplication.defaultFlag;
    }

    @Override
    public void release() {
        g.b_2.b();
    }

    @Override
    public boolean report(String name) {
        // Kind 1 selects Companion.a. Every other kind, including those that isValid tells apart,
        // uses Companion.b.
        switch (kind) {
            default:
                return HistogramFilter.Companion.b(name);
            case 1:
                return HistogramFilter.Companion.a(name);
        }
    }
}
