package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A UTF-8 text resource read as lines ('\n' ends a line, a '\r' before it is dropped). An
 * instance reads its file at the first lineAt call and keeps the lines.
 */
public final class StringTable{
	private final String path;
	private String[] lines;
	
	public StringTable(String path){
		this.path=path;
	}
	
	public final String lineAt(int index) throws IOException{
		if(lines==null){
			lines=load(path);
		}
		return lines[index];
	}
	
	public static String[] load(String path) throws IOException{
		InputStream in=StringTable.class.getResourceAsStream(path);
		if(in==null){
			throw new IOException(path);
		}
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		for(int n;(n=in.read(buffer))>0;){
			out.write(buffer,0,n);
		}
		in.close();
		String text=new String(out.toByteArray(),"UTF-8");
		String[] lines=MathUtil.split(text.endsWith("\n")?text.substring(0,text.length()-1):text,"\n");
		for(int i=0;i<lines.length;i++){
			if(lines[i].endsWith("\r")){
				lines[i]=lines[i].substring(0,lines[i].length()-1);
			}
		}
		return lines;
	}
	
	public static String getLine(String path,int index) throws IOException{
		return load(path)[index];
	}
	
	public static int countLines(String path) throws IOException{
		return load(path).length;
	}
}
