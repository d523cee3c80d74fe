// Stand-in for the game's native library: the shadows beside this file receive the native
// callbacks of the Java bridges and record each one here, in order, as the game would get it.
package org.cocos2dx.nativeside;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeLog {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        CALLS.add(call.append(')').toString());
    }
}
