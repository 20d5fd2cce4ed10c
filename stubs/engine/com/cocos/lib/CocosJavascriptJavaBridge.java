// Stand-in for the Cocos engine's script bridge: evalString prints the script it is given on
// standard output instead of running it in the game's script engine.
package com.cocos.lib;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        System.out.println("evalString: " + script);
    }
}
