package game;

/**
 * The lines of each help tab. The text tabs show three lines at a time, so each has more than
 * three; "(<n>)" puts icon n of the help pictures into the line.
 */
public final class HelpPages {

    /**
     * Each tab here has four to six lines, so every text tab has more than the three shown at
     * once.
     */
    public static final String[][] lines = {
        {"Look at the pictures", "to learn the game.", "Use up and down", "to change tabs."},
        {"Left, right: walk", "Down: crouch", "Up: aim up", "1, 3: fire", "5: jump",
            "Soft key: pause"},
        {"(<0>) Machine gun", "(<1>) Rocket launcher", "(<2>) Flame shot", "(<3>) Shotgun",
            "(<4>) Grenades"},
        {"Prisoners are tied up", "along the way.", "Shoot their ropes", "or walk up to them.",
            "Each one freed", "adds to your score."},
        {"Crouch to dodge shots.", "Keep moving forward.", "Save grenades", "for the big ones.",
            "A tank takes hits", "for you."}
    };
}
