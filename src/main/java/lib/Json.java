/*
 * Writes nested maps, lists, arrays, pairs and scalars as JSON text, and reads a lenient JSON
 * dialect back into maps and lists. On the writing side writeValue dispatches on the runtime type,
 * turning maps, containers and iterables into ObjectMap or ObjectList and looping again, while
 * writeArray, writeMap and writeEntry call back into it for each element. On the reading side
 * parseFile picks a decoder from the detected charset and hands a peekable reader to parseObject,
 * which with parseArray and parseValue consumes characters in order, skipping whitespace and
 * comments between tokens. Checked I/O failures leave these methods unchecked through sneakyThrow.
 */
package lib;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public final class Json {
	
	private static void writeValue(Object item,Writer sb,boolean newlines,int indent_depth) throws IOException {
		// Loops only so that a converted item is dispatched again through the same chain; every
		// other branch writes and then breaks.
		while(true) {
			if(item==null)sb.write("null");
			else if(item instanceof JsonObject)((JsonObject)item).writeTo(sb,newlines,indent_depth);
			else if(item instanceof JsonArray)((JsonArray)item).writeTo(sb,newlines,indent_depth);
			else if(item instanceof Container2)Json.writeMap((Container2)item,sb,newlines,indent_depth);
			else if(item instanceof Map) {
				item=new ObjectMap((Map)item);
				continue;
			}
			else if(item instanceof Chainable)writeArray((Chainable)item,sb,newlines,indent_depth);
			else if(item instanceof Container) {
				//copy the container's elements to the end of a new list
				ObjectList list=new ObjectList();
				Container src=(Container)item;
				int at=list.size;
				if(at<0||at>list.size)throw new IndexOutOfBoundsException(String.valueOf(at));
				// A Sized2 source lets the list grow once by its known size and take elements by
				// direct array stores; other containers are inserted one at a time.
				if(src instanceof Sized2) {
					int added=((Sized2)src).size();
					list.grow(added);
					if(at==list.size)for(Object obj:src.asIterable())list.elements[list.size++]=obj;
					else {
						System.arraycopy(list.elements,at,list.elements,at+added,list.size-at);
						for(Object obj:src.asIterable())list.elements[at++]=obj;
						list.size+=added;
					}
				}
				else for(Object obj:src.asIterable())list.insert(at++,obj);
				item=list;
				continue;
			}
			else if(item instanceof Iterable) {
				item=new ObjectList().appendAll((Iterable)item);
				continue;
			}
			else if(item instanceof Boolean)sb.write(String.valueOf(item));
			else if(item instanceof Number) {
				// JSON has no literal for NaN or infinity, so those Float and Double values are
				// rejected with IllegalArgumentException.
				if(item instanceof Float) {
					if(((Float)item).isInfinite()||((Float)item).isNaN())throw new java.lang.IllegalArgumentException(String.valueOf(item));
				}
				else if(item instanceof Double)if(((Double)item).isInfinite()||((Double)item).isNaN())throw new java.lang.IllegalArgumentException(String.valueOf(item));
				sb.write(String.valueOf(item));
			}
			else if(item.getClass().isArray()) {
				// Primitive arrays cannot be cast to Object[], so their elements are boxed one by
				// one into a list through ListAdder; object arrays are wrapped directly.
				if(item.getClass().getComponentType().isPrimitive()) {
					int len=java.lang.reflect.Array.getLength(item);
					ObjectList list=new ObjectList(len);
					ArrayUtils.forEachElement(item,0,len,new ListAdder(list));
					writeArray(list,sb,newlines,indent_depth);
				}
				else writeArray(new ObjectList((Object[])item),sb,newlines,indent_depth);
			}
			else if(item instanceof Pair) {
				Pair pair=(Pair)item;
				// A Pair is written as a one-entry object keyed by its first; for a Triple, the
				// values applyTo gathers into a list become that entry's value.
				if(pair instanceof Triple) {
					Triple obj=(Triple)pair;
					ObjectList list=new ObjectList(10);
					obj.applyTo(list);
					writeEntry(pair.first,list,sb,newlines,indent_depth);
				}
				else writeEntry(pair.first,pair.second,sb,newlines,indent_depth);
			}
			else Json.writeQuoted(String.valueOf(item),sb);
			break;
		}
	}
	
	public static void writeArray(Chainable list,Writer sb,boolean newlines,int indent_depth) throws IOException {
		final String tabs;
		// A positive indent_depth is raised by one and gives that many tabs for wrapped lines;
		// zero or less writes no tabs.
		if(indent_depth<=0)tabs=null;
		else tabs=CharScanner.repeat('\t',++indent_depth);
		sb.write('[');
		int e,s,col;
		if(!list.isEmpty()) {
			Json.writeValue(list.get(0),sb,newlines,indent_depth);
			s=list.size();
			col=0;
			for(e=1;e<s;e++) {
				sb.write(',');
				// col counts commas, and the 33rd comma since the last break adds a line break, so
				// with newlines each line holds 33 elements: indices 0 to 32, then 33 to 65, and
				// so on.
				if(newlines)if(++col>32) {
					col=0;
					sb.write("\r\n");
					if(indent_depth>0)sb.write(tabs);
				}
				Json.writeValue(list.get(e),sb,newlines,indent_depth);
			}
		}
		sb.write(']');
	}
	
	
	public static void writeMap(Container2 map,Writer sb,boolean newlines,int indent_depth) {
		try {
			final String tabs;
			// Unlike writeArray, a depth of 0 already produces tabs: it becomes 1 and each entry
			// gets one tab, while -1, as toJson passes, keeps the output flat.
			if(indent_depth<0)tabs=null;
			else tabs=CharScanner.repeat('\t',++indent_depth);
			
			int i,len;
			sb.write('{');
			if(newlines)sb.write("\r\n");
			// A MutableList holds keys and values at matching positions, read with elementAt and
			// valueAt.
			if(map instanceof MutableList) {
				MutableList list=(MutableList)map;
				len=list.size();
				final var last_ix=len-1;
				for(i=0;i<len;i++) {
					if(indent_depth>0)sb.write(tabs);
					Json.writeValue(list.elementAt(i),sb,newlines,indent_depth);
					sb.write(':');
					Json.writeValue(list.valueAt(i),sb,newlines,indent_depth);
					if(i<last_ix)sb.write(',');
					if(newlines)sb.write("\r\n");
				}
			}
			else if(map instanceof Matrix) {
				Matrix m=(Matrix)map;
				len=m.capacity();
				final var last_row=len-1;
				for(i=0;i<len;i++) {
					int s2=m.indexOf(i);
					for(int f=0;f<s2;f++) {
						if(indent_depth>0)sb.write(tabs);
						Json.writeValue(m.getRange(i,f),sb,newlines,indent_depth);
						sb.write(':');
						Json.writeValue(m.cell(i,f),sb,newlines,indent_depth);
						if(i<last_row||f<s2-1)sb.write(',');
						if(newlines)sb.write("\r\n");
					}
				}
			}
			else {
				// Any other map must be a Sequence or the cast throws ClassCastException; each
				// iterated key is looked up for its value.
				Sequence sequence=(Sequence)map;
				
				final var it=sequence.asIterable().iterator();
				while(it.hasNext()) {
					if(indent_depth>0)sb.write(tabs);
					final Object next=it.next();
					Json.writeValue(next,sb,newlines,indent_depth);
					sb.write(':');
					Json.writeValue(sequence.lookup(next),sb,newlines,indent_depth);
					if(it.hasNext())sb.write(',');
					if(newlines)sb.write("\r\n");
				}
			}
			// Writes one tab fewer than the entries used, putting the closing brace at the
			// enclosing level; at depth 1 that is no tabs.
			if(indent_depth>0)sb.write(tabs,0,indent_depth-1);
			sb.write('}');
		}
		catch(IOException e) {
			// writeMap declares no IOException, so a writer failure escapes unchecked.
			throw sneakyThrow(e);
		}
	}
	private static Writer writeQuoted(String text,Writer to)throws IOException {
		// Null and empty text both become an empty quoted string.
		if(CharScanner.isNullOrEmpty(text)) to.write("\"\"");
		else {
			to.write('"');
			String hex;
			for(char ch:text.toCharArray()) {
				switch(ch) {
					default:
						// Control characters without a short escape, 0x7F to 0x9F, and 0x2000 to
						// 0x20FF are written as backslash-u escapes, left-padded with zeros taken
						// from "0000", so a two-digit hex result gets two zeros.
						if(ch<0x20||(ch>0x7E&&ch<0xA0)||(ch>=0x2000&&ch<0x2100)) {
							to.write("\\u");
							hex=Conversions.toHex(ch);
							to.write("0000",0,4-hex.length());
							to.write(hex);
						}
						else to.write(ch);
						break;
					case '"':
					case '\\':
						to.write('\\');
						to.write(ch);
						break;
					case '\b':to.write("\\b" );break;
					case '\t':to.write("\\t" );break;
					case '\n':to.write("\\n" );break;
					case '\f':to.write("\\f" );break;
					case '\r':to.write("\\r" );break;
				}
				
			}
			to.write('"');
		}
		return to;
	}
public static String toJson(Sequence obj1) {
	try(CharWriter writer=new CharWriter()){
		writeMap(obj1,writer,false,-1);
		return writer.toString();
	}
	catch(Exception e) {
		// writeMap passes an IOException on undeclared.
		if(!(e instanceof IOException)) throw e;
		throw new RuntimeException(e.toString());
	}
}

private static void writeEntry(Object key,Object obj2,Writer sb,boolean newlines,int indent_depth) throws IOException{
	final String tabs;
	
	// Uses the same depth rule as writeMap, so a pair indents like a map.
	if(indent_depth<0)tabs=null;
	else tabs=CharScanner.repeat('\t',++indent_depth);
	
	sb.write('{');
	if(newlines)sb.write("\r\n");
	
	if(indent_depth>0)sb.write(tabs);
	Json.writeValue(key,sb,newlines,indent_depth);
	sb.write(':');
	Json.writeValue(obj2,sb,newlines,indent_depth);
	
	if(newlines)sb.write("\r\n");
	if(indent_depth>0)sb.write(tabs,0,indent_depth-1);
	sb.write('}');
	
}
private static void skipWhitespace(PeekableCharInput input) {
	int i;
	for(;(i=input.peek())>=0;){
		// Stops at the first character above 0x20 other than the byte-order mark 0xFEFF and
		// 0xFFFF; control characters, spaces and those two are consumed, and end of input ends the
		// loop.
		if(i>0x20&&i!=0xFEFF&&i<=0xFFFE)return;
		input.read();
	}
}
private static void skipComment(PeekableCharInput input) {
	input.read();//skip slash
	// The second character picks the comment form; anything else after the slash, or end of input
	// before the terminator, throws IllegalArgumentException.
	switch(input.read()) {
		case '/':if(input.readUntil('\n')<0)throw new IllegalArgumentException();break;
		case '*':if(input.readUntil('/')<0)throw new IllegalArgumentException();break;
		default:throw new IllegalArgumentException();
	}
}

private static void expectLiteral(PeekableCharInput input,String literal) {
	// The first character was only peeked by parseValue, so it is read and checked here with the
	// rest; a mismatch throws.
	for(int f=0,len=literal.length();f<len;f++)
		if(input.read()!=literal.charAt(f))
			throw new IllegalArgumentException();
}


private static Object parseValue(PeekableCharInput input,TextBuffer buffer,char[] buff_array,final Container2 map0,final Chainable list0
		,boolean lowercase_var_names, boolean make_JsonObject) throws EOFException{
	
	// buffer and buff_array are shared with the caller's loop and reused for each value, so the
	// buffer is cleared first.
	buffer.setLength(0);
	skipWhitespace(input);
	int i=input.peek();
	if(i>='0'&&i<='9'||i=='-'||i=='+') {
		boolean expect_hex=false;
		boolean decimal=false;
		// Digits, signs and e or E are collected; after an x, hex letters are too and the x itself
		// is dropped, so "0x1F" leaves "01F" and parses in base 16 to 31.
		for(;(i=input.peek())>=0;)if((i>='0'&&i<='9')||i=='+'||i=='-'||i=='e'||i=='E')
			buffer.appendRepeated((char)input.read(),1);
		else if(!expect_hex||!((i>='a'&&i<='f')||(i>='A'&&i<='F')))
			if(i=='.') {
				decimal=true;
				input.read();
				buffer.appendRepeated('.',1);
			} else if(i=='x'||i=='X') {
				expect_hex=true;
				input.read();
				continue;
			} else break;
		else buffer.appendRepeated((char)input.read(),1);
		// Any '.', or an exponent outside hex, makes the number a Double.
		String text=buffer.toString();
		// A '.' forces Double, as does e or E outside hex, so "1.5e3" gives 1500.0; text
		// Long.parseLong rejects, such as "1-2", throws NumberFormatException.
		if(decimal||!expect_hex&&(text.indexOf('e')>=0||text.indexOf('E')>=0))return Double.parseDouble(text);
		long value=Long.parseLong(text,expect_hex?16:10);
		// Values the range check rejects stay Long; the rest are narrowed to Integer.
		if(!MathUtil.inRange(value,-Integer.MIN_VALUE,Integer.MAX_VALUE))return value;
		return (int)value;
		
	}
	// Nested arrays are built in list0.duplicate(false) and nested objects in map0.copy() when
	// those are given, else in a fresh ObjectList or ObjectMap; with make_JsonObject they are
	// wrapped in JsonArray or JsonObject.
	switch(i) {
		//Array
		case '[':return make_JsonObject
				?(list0==null
						?new JsonArray(Json.parseArray(input,map0,new ObjectList(),lowercase_var_names,make_JsonObject))
				        :new JsonArray(Json.parseArray(input,map0,list0.duplicate(false)
				        ,lowercase_var_names,make_JsonObject)))
				:(list0==null
				?Json.parseArray(input,map0,new ObjectList(),lowercase_var_names,make_JsonObject)
				:Json.parseArray(input,map0,list0.duplicate(false)
				,lowercase_var_names,make_JsonObject))
				;
			//Object
		case '{':return make_JsonObject
				?(map0!=null
					?new JsonObject((Sequence)Json.parseObject(input,map0.copy(),list0,lowercase_var_names,make_JsonObject))
					:new JsonObject((Sequence)Json.parseObject(input,new ObjectMap(),list0,lowercase_var_names,make_JsonObject)))
				:(map0!=null
					?Json.parseObject(input,map0.copy(),list0,lowercase_var_names,make_JsonObject)
					:Json.parseObject(input,new ObjectMap(),list0,lowercase_var_names,make_JsonObject));
		// Either quote character opens a string and the same one must close it; readQuoted
		// returning null throws.
		case '"':case'\'':
				input.read();//open quote
				if(CharScanner.readQuoted(input,i,i,buffer,buff_array,false,true)==null)throw new IllegalArgumentException();
				return buffer.toString();
		case 'f':expectLiteral(input,"false");return false;
		case 't':expectLiteral(input,"true");return true;
		case 'n':expectLiteral(input,"null");return null;
		
		// Any other start, including end of input as -1, throws with the character code as
		// message.
		default:throw new IllegalArgumentException(String.valueOf(i));
	}
}


private static int readNextChar(PeekableCharInput reader) {
	int c;
	// Comments, each followed by whitespace, are skipped before the character is consumed and
	// returned; callers skip leading whitespace themselves.
	while((c=reader.peek())=='/') {
		skipComment(reader);
		skipWhitespace(reader);
	}
	reader.read();
	return c;
}
private static ObjectList parseArray(PeekableCharInput input,final Container2 map,
		ObjectList list
		,boolean lowercase_var_names, boolean make_JsonObject) throws EOFException {
	//start with the open bracket and end with the close bracket
	skipWhitespace(input);
	if(readNextChar(input)!='[')throw new IllegalArgumentException();
	int i;
	TextBuffer buffer=new TextBuffer();
	char[] buff_array=new char[4];
	while(true) {
		skipWhitespace(input);
		// Commas are consumed without checking their placement, so missing or repeated commas are
		// accepted; end of input before ']' throws EOFException.
		if((i=input.peek())=='/')skipComment(input);
		else if(i==']') {
			input.read();
			return list;
		}else if(i==',')input.read();
		else if(i<0)throw new EOFException();
		else {
			// The list being filled is passed as the template, so nested arrays are built from its
			// duplicate.
			Object value=Json.parseValue(input,buffer,buff_array,map,list
					,lowercase_var_names,make_JsonObject);
			list.add(value);
		}
	}
}

static Container2 parseObject(PeekableCharInput input,final Container2 to_map,final Chainable list0
		,boolean lowercase_var_names,boolean make_JsonObject){
	try {
		//start with open brace and end with close brace
		skipWhitespace(input);
		if(readNextChar(input)!='{')throw new IllegalArgumentException();
		int i;
		TextBuffer buffer=new TextBuffer();
		char[] buff_array=new char[4];
		while(true) {
			skipWhitespace(input);
			if((i=input.peek())=='/')skipComment(input);
			else if(i=='}') {
				input.read();
				return to_map;
			}else if(i==',')input.read();
			else if(i<0)throw new EOFException();
			else {
				// Keys go through parseValue, so a key that is not a quoted string fails the
				// String cast with ClassCastException.
				String key=(String)Json.parseValue(input,buffer,buff_array,to_map,list0
						,lowercase_var_names,make_JsonObject);
				
				skipWhitespace(input);
				if(input.read()!=':')throw new IllegalArgumentException(key);
				
				skipWhitespace(input);
				//populate the map and continue
				Object value=Json.parseValue(input,buffer,buff_array,to_map,list0
						,lowercase_var_names,make_JsonObject);
				
				// With lowercase_var_names the key is lowercased through lowerCaseOrNull before
				// storing.
				if(lowercase_var_names)to_map.with(CharScanner.lowerCaseOrNull(key),value);
				else to_map.with(key,value);
			}
		}
	}
	catch(IOException e) {
		// EOFException from truncated input leaves undeclared.
		throw sneakyThrow(e);
	}
}

/**
 * Reads a JSON-like file into the given map.
 * 
 * Besides standard JSON, "//" end-of-line comments and "/*" comments
 * ending at the next slash are skipped, and the commas between entries
 * may be left out.
 * 
 * @param f file to read
 * @param root map to fill
 * @param make_JsonObject true to return JsonObject's
 *            and JsonArray's instead of raw maps and lists
 * @return name of the detected character set
 */
public static String parseFile(File f,Sequence root,boolean make_JsonObject) {
	try {
		BufferedInputStream stream=new BufferedInputStream(new FileInputStream(f),4096);
		String charset_name;
		AbstractCharInput charInput;
		try {
		// detectCharset reads from the same buffered stream the decoder then uses, with UTF-8 as
		// the fallback name; names other than the three listed go to a Reader-based decoder.
		charset_name=PathUtils.detectCharset(new InputStreamSource(stream),"UTF-8");
		switch(charset_name) {
			case"UTF-8":charInput=new Utf8CharInput(new InputStreamSource(stream));break;
			case"UTF-16LE":charInput=new StreamCharInput(stream,false);break;
			case"UTF-16BE":charInput=new StreamCharInput(stream,true);break;
			default:charInput=new ReaderCharInput(stream,charset_name);
		}
		}
		catch(Throwable t) {
			// If detection or decoder setup fails, the stream is closed here, with any close
			// failure attached as suppressed, before the original is rethrown.
			try {
				stream.close();
			}
			catch(IOException closeError) {
				t.addSuppressed(closeError);
			}
			throw t;
		}
		
		PeekableCharInput peeker=new PeekingReader(charInput);
		try {
			// root must also be a Container2; keys keep their case, and the peeker is closed in
			// finally whether or not parsing succeeds.
			Json.parseObject(peeker,(Container2)root,null,false,make_JsonObject);
		}
		finally {
			peeker.close();
		}
		return charset_name;
	}
	catch(IOException e) {
		throw sneakyThrow(e);
	}
}

/**
 * Rethrows a checked exception without declaring it.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	// The unchecked cast lets a checked exception leave without a throws clause, and returning
	// RuntimeException lets callers write throw sneakyThrow(e).
	throw (T)thrown;
}
}
