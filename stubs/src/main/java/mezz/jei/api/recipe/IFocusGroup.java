// Stand-in for JEI's IFocusGroup: the ingredients the player is looking up (empty when browsing a category).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    boolean isEmpty();
}
