package appearance

/** Resource ids of the remove-ads banner: icon, background (with a -night variant), button and text colours. */
class ThemeConfig(
    val iconId: Int,
    val backgroundId: Int,
    val buttonTextColorId: Int,
    val buttonBackgroundColorId: Int,
    val textColorId: Int,
)
