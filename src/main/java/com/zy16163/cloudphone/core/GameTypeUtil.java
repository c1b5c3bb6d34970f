/*
 * Classifies game types and game codes by string prefix; every check returns false for null.
 */
package com.zy16163.cloudphone.core;

/** Game types ("mobile", "pc", ...) and game codes as the launcher reads them. */
public final class GameTypeUtil {
    private GameTypeUtil() {
    }

    public static boolean isValid(String gameType) {
        return "mobile".equals(gameType) || isPcGame(gameType);
    }

    /** A PC game type: "pc" and its variants ("pc_xxx"). */
    public static boolean isPcGame(String gameType) {
        // pc and pc_abc match; pcabc does not.
        return gameType != null && (gameType.equals("pc") || gameType.startsWith("pc_"));
    }

    /** A PC game's code starts with "pc". */
    public static boolean isPcGameCode(String gameCode) {
        // Looser than isPcGame: any code starting with pc matches, pcabc included.
        return gameCode != null && gameCode.startsWith("pc");
    }

    /** PC games take the network-test speed figures of the game-speed test. */
    public static boolean usesGameSpeed(String gameType) {
        // Gives the same answer as isPcGame for every input.
        return isPcGame(gameType);
    }
}
