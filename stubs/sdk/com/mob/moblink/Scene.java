// Stand-in for MobSDK / MobLink (com.mob, not served here): a scene (page path and parameters) carried by a
// MobLink link.
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public String path;
    public String source;
    public HashMap<String, Object> params = new HashMap<>();

}
