package unnamed;

import java.util.Hashtable;

/**
 * A table of script variables and the integer expression evaluator over them. An expression is
 * either "name=expr", which stores and returns the value, or an expression with + - * / %,
 * unary minus, parentheses, integer literals and variable names (letters, digits, '_' and '.',
 * e.g. screen.width or event12). A name never set reads 0.
 */
public final class Logger{
	private final Hashtable variables=new Hashtable();
	private String text;
	private int pos;
	
	public final long evaluate(String expr){
		String s=expr.trim();
		int eq=s.indexOf('=');
		if(eq>0&&(eq+1==s.length()||s.charAt(eq+1)!='=')){
			long value=evaluate(s.substring(eq+1));
			variables.put(s.substring(0,eq).trim(),new Long(value));
			return value;
		}
		text=s;
		pos=0;
		return sum();
	}
	
	private long sum(){
		long value=product();
		for(char c;(c=peek())=='+'||c=='-';){
			pos++;
			value=c=='+'?value+product():value-product();
		}
		return value;
	}
	
	private long product(){
		long value=unary();
		for(char c;(c=peek())=='*'||c=='/'||c=='%';){
			pos++;
			long right=unary();
			value=c=='*'?value*right:(c=='/'?value/right:value%right);
		}
		return value;
	}
	
	private long unary(){
		char c=peek();
		if(c=='-'){
			pos++;
			return -unary();
		}
		if(c=='('){
			pos++;
			long value=sum();
			peek();
			pos++;
			return value;
		}
		int start=pos;
		while(pos<text.length()&&(Character.isDigit(c=text.charAt(pos))||c=='_'||c=='.'||Character.isLowerCase(c)||Character.isUpperCase(c))){
			pos++;
		}
		String token=text.substring(start,pos);
		if(token.length()==0){
			return 0;
		}
		if(Character.isDigit(token.charAt(0))){
			return Long.parseLong(token);
		}
		Long value=(Long)variables.get(token);
		return value==null?0:value.longValue();
	}
	
	/**
	 * Skips blanks and returns the next character, or 0 at the end.
	 */
	private char peek(){
		while(pos<text.length()&&text.charAt(pos)==' '){
			pos++;
		}
		return pos<text.length()?text.charAt(pos):0;
	}
}
