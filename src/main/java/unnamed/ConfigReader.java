package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A key/value table read from a text resource of "key=value" lines (split at the first '=', both
 * sides trimmed; lines without '=' are ignored).
 */
public final class ConfigReader{
	private final Hashtable values=new Hashtable();
	
	public ConfigReader(String path) throws IOException{
		String[] lines=StringTable.load(path);
		for(int i=0;i<lines.length;i++){
			int eq=lines[i].indexOf('=');
			if(eq>0){
				values.put(lines[i].substring(0,eq).trim(),lines[i].substring(eq+1).trim());
			}
		}
	}
	
	public final String getValue(String key){
		return (String)values.get(key);
	}
}
