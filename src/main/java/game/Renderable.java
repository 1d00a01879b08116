package game;

import unnamed.GameLoop;

/**
 * The screen the framework runs, and the game's text tables.
 */
public interface Renderable extends GameLoop {

    /** Difficulty names, one row each on the difficulty select screen. */
    String[] MENU_SELECT_TEXT = {"Easy", "Normal", "Hard"};

    /** Lines shown beside the pictures of the first help tab, one array per picture page. */
    String[][] pages = {
        {"Move and aim", "with the d-pad.", "Crouch with down."},
        {"Free prisoners", "for points and", "supplies."},
        {"Weapons drop", "from prisoners.", "Pick them up", "to fire harder."},
        {"Grenades blow up", "groups of foes."},
        {"Hop into the tank", "and blast through."}
    };

    /** Help tab titles; the tabs' lines are HelpPages.lines. */
    String[] titles = {"Pictures", "Controls", "Weapons", "Rescue", "Tips"};

    /** Labels, prompts and titles of the menus, looked up by number. */
    String[] lookupNames = {
        "Start", "More Games", "Options", "High Scores", "Help",
        "About", "Exit game?", "Exit", "Yes", "No",
        "Select Soldier", "Loading", "Paused", "Pause", "Resume",
        "Main menu", "Continue?", "On", "Off", "Level",
        "Music", "Sound", "Touch pad", "No prisoners freed", "Mission",
        "Prisoners", "Rescue bonus!", "Difficulty", "Game Over", "Get more games?",
        "Results", "Missions", "Prisoners", "Total score"
    };

    /** Names of the prisoners of each area: [mission][area - 1][prisoner]. */
    String[][][] prisonerNames = {
        {{"Abel", "Bart", "Cole", "Dean"}, {"Eli", "Finn", "Gus", "Hal"}, {"Ian", "Jack", "Kurt", "Lou"}},
        {{"Max", "Ned", "Otis", "Paul"}, {"Quinn", "Ray", "Sam", "Ted"}, {"Uri", "Vic", "Walt", "Xan"}},
        {{"York", "Zack", "Alan", "Ben"}, {"Carl", "Dan", "Ed", "Fred"}, {"Gene", "Hank", "Ivan", "Joe"}},
        {{"Karl", "Leo", "Mike", "Nick"}, {"Owen", "Pete", "Rick", "Seth"}, {"Tom", "Vern", "Will", "Yuri"}},
        {{"Adam", "Bill", "Chad", "Doug"}, {"Earl", "Fox", "Glen", "Hugh"}, {"Ike", "Jim", "Ken", "Lars"}},
        {{"Mark", "Nat", "Olaf", "Phil"}, {"Roy", "Stan", "Tim", "Vince"}, {"Wes", "Zeke", "Art", "Bob"}}
    };

    /** The two soldiers of the character select screen. */
    String[] choiceNames = {"Alpha", "Bravo"};

    /** Two hint lines for each soldier. */
    String[][] choiceHints = {
        {"Quick on his feet,", "steady with a gun."},
        {"Tough and strong,", "throws grenades far."}
    };

    /** Soft key labels; index 0 means no label. */
    String[] softKeys = {"", "Select", "Skip", "Back", "Change", "Pad", "Keys", "Pause", "Next", "Menu"};
}
