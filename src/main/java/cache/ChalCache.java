package cache;

import com.models.live.datas.Chal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The channel lists by kind name.
 */
public class ChalCache extends HashMap<String, ArrayList<Chal>> {
}
