package res;

import com.example.puzzle.nearme.gamecenter.R;

/** The remote-config defaults XML. */
public class RemoteConfigDefaults {
    /**
     * An XML resource id; nothing here parses it.
     */
    public static int defaults = R.xml.remote_config_defaults;
}
