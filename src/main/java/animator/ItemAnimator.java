package animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the app's lists. Screens subclass it to act when a row's animation ends.
 */
public class ItemAnimator extends DefaultItemAnimator {
}
