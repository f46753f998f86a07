// Stand-in for the host platform's ResManager: no language packs here, so the text passed in is given back.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object[] args) {
        return text;
    }
}
