package ui.theme.res.attr;

import com.prinovex.prinovex.R;

public class ThemeAttr {
    public static final int theme = R.attr.theme;
    public static final int themeOverlay = R.attr.themeOverlay;
}
