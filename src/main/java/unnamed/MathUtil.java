package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Small static helpers: random numbers, text splitting and wrapping, interval overlap, colours.
 */
public final class MathUtil{
	private static final Random random=new Random();
	
	/**
	 * Inclusive at both ends; lo may equal hi.
	 */
	public static int randomInt(int lo,int hi){
		return lo+(random.nextInt()>>>1)%(hi-lo+1);
	}
	
	/**
	 * True with probability p/outOf; p>=outOf always passes.
	 */
	public static boolean chance(int p,int outOf){
		return randomInt(1,outOf)<=p;
	}
	
	/**
	 * Splits on a literal separator, keeping empty pieces and not trimming.
	 */
	public static String[] split(String s,String sep){
		Vector parts=new Vector();
		int start=0;
		for(int end;(end=s.indexOf(sep,start))>=0;start=end+sep.length()){
			parts.addElement(s.substring(start,end));
		}
		parts.addElement(s.substring(start));
		String[] result=new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
	
	public static String replace(String s,String from,String to){
		return join(split(s,from),to);
	}
	
	private static String join(String[] parts,String sep){
		StringBuffer sb=new StringBuffer(parts[0]);
		for(int i=1;i<parts.length;i++){
			sb.append(sep).append(parts[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Wraps character by character so that no line is wider than maxWidth; '\n' forces a break.
	 */
	public static String[] wrapText(String text,int maxWidth,Font font){
		Vector lines=new Vector();
		String[] paragraphs=split(text,"\n");
		for(int p=0;p<paragraphs.length;p++){
			String s=paragraphs[p];
			int start=0;
			for(int i=1;i<s.length();i++){
				if(font.substringWidth(s,start,i+1-start)>maxWidth){
					lines.addElement(s.substring(start,i));
					start=i;
				}
			}
			lines.addElement(s.substring(start));
		}
		String[] result=new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	/**
	 * Both ends count: [a,a+aLen] and [b,b+bLen] overlap when they share a point.
	 */
	public static boolean overlaps(int a,int aLen,int b,int bLen){
		return a<=b+bLen&&b<=a+aLen;
	}
	
	/**
	 * Per-channel blend of the colour channels, weight alpha/255 on c1; c2's alpha is kept.
	 */
	public static int blendColor(int c1,int c2,int alpha){
		int result=c2&0xff000000;
		for(int shift=0;shift<24;shift+=8){
			result|=(((c1>>shift)&255)*alpha+((c2>>shift)&255)*(255-alpha))/255<<shift;
		}
		return result;
	}
	
	public static int digitCount(int n){
		return String.valueOf(n).length();
	}
	
	/**
	 * Integer square root, rounded down.
	 */
	public static int sqrt(int n){
		int r=(int)Math.sqrt(n);
		return r*r>n?r-1:r;
	}
	
	/**
	 * Builds an image from a paletted PNG with its PLTE chunk data replaced by the given palette
	 * (raw RGB triples). The chunk's CRC is recomputed.
	 */
	public static Image recolor(byte[] png,int offset,int length,byte[] palette,int palOffset,int palLength){
		int pos=offset+8;
		while(!(png[pos+4]=='P'&&png[pos+5]=='L'&&png[pos+6]=='T'&&png[pos+7]=='E')){
			pos+=12+readInt(png,pos);
		}
		int rest=pos+12+readInt(png,pos);
		byte[] out=new byte[pos-offset+12+palLength+offset+length-rest];
		System.arraycopy(png,offset,out,0,pos-offset);
		int at=pos-offset;
		writeInt(out,at,palLength);
		System.arraycopy(png,pos+4,out,at+4,4);
		System.arraycopy(palette,palOffset,out,at+8,palLength);
		writeInt(out,at+8+palLength,(int)Crc32.crc32(out,at+4,palLength+4));
		System.arraycopy(png,rest,out,at+12+palLength,offset+length-rest);
		return Image.createImage(out,0,out.length);
	}
	
	private static int readInt(byte[] b,int i){
		return (b[i]&255)<<24|(b[i+1]&255)<<16|(b[i+2]&255)<<8|b[i+3]&255;
	}
	
	private static void writeInt(byte[] b,int i,int v){
		for(int k=0;k<4;k++){
			b[i+k]=(byte)(v>>(24-8*k));
		}
	}
}
