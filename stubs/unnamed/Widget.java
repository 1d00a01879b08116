// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

/** A text field of the online score check (name, code): the stand-in's is empty. */
public class Widget {
    public String getValue() {
        return "";
    }
}
