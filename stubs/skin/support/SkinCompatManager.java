// Stand-in for skin-support (not served by the registry): only the members this app calls.
package skin.support;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the current skin. A skin loaded by name (built-in strategy) makes every skinned view use,
 * for each of its background, text colour and image resources, the resource of the same type named
 * "<name>_<skin>" where the app has one. restoreDefaultTheme() goes back to the plain resources.
 */
public class SkinCompatManager {
    /** The strategy the app uses: the skin's resources are in the app, marked by their suffix. */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static final SkinCompatManager INSTANCE = new SkinCompatManager();

    private final Set<Runnable> observers = Collections.newSetFromMap(new WeakHashMap<>());
    private String skinName = "";

    public static SkinCompatManager getInstance() {
        return INSTANCE;
    }

    /** The suffix of the current skin, "" for the default one. */
    public String getSkinName() {
        return skinName;
    }

    public void loadSkin(String skinName, int strategy) {
        this.skinName = skinName == null ? "" : skinName;
        notifyObservers();
    }

    public void restoreDefaultTheme() {
        loadSkin("", SKIN_LOADER_STRATEGY_BUILD_IN);
    }

    /** The observer runs after each skin change, as long as something else holds it. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    private void notifyObservers() {
        for (Runnable observer : observers.toArray(new Runnable[0])) {
            observer.run();
        }
    }
}
