/*
 * A growable character buffer whose array and length are public, used to build and scan text in
 * place. Appends grow the array through ensureCapacity or insertChars, each by at least
 * growthStep. The other methods compare, search, trim or edit a range from off up to end.
 * splitCommas is a static helper that fills an IntPairList with comma-separated ranges.
 */
package lib;

/* 文字列バッファ */
public final class TextBuffer{
	/* チャンク分割 */
	public static void splitCommas(char[] chars,int off,int end,int max,IntPairList out){
		for(;;){
			int c=ArrayUtils.indexOf(chars,off,end,',');
			if(c<0)break;
			out.add(off,c);
			if(out.size==max){
				out.seconds[out.size-1]=end;
				return;
			}
			off=c+1;
		}
		out.add(off,end);
	}
	public char[] buffer;
	public int length=0;
	/**
	 * The smallest amount the array grows by. The int constructor reuses the capacity as the step,
	 * and the String constructor uses the string's length.
	 */
	private final int growthStep;
	public TextBuffer(){
		this(0x100);
	}
	public TextBuffer(int cap){
		this(new char[cap],0,cap);
	}
	public TextBuffer(char[] buf,int len,int step){
		buffer=buf;
		length=len;
		growthStep=step;
	}
	public TextBuffer(String str){
		this(str.toCharArray(),str.length(),str.length());
	}
	/* テキスト変更 */
	public TextBuffer appendRepeated(char c,int count){
		ensureCapacity(count);
		while(--count>=0)
			buffer[length++]=c;
		return this;
	}
	/**
	 * off may equal length, which appends, but may not exceed it. In place, the tail moves right
	 * by count first. Otherwise a new array of max(length+count, length+growthStep) is filled as
	 * head, inserted chars, then tail.
	 */
	private TextBuffer insertChars(int off,char[] buf,int from,int count){
		if(count==0)
			return this;
		int l=length;
		if(off>l)
			throw new IllegalArgumentException(String.valueOf(off));
		int n=l+count;
		int i=off+count;
		if(buffer.length>=n){
			char[] tmp=buffer;
			System.arraycopy(tmp,off,tmp,i,buffer.length-i);
			System.arraycopy(buf,from,buffer,off,count);
		}
		else{
			char[] tmp=buffer;
			buffer=new char[MathUtil.max(n,l+growthStep)];
			System.arraycopy(tmp,0,buffer,0,off);
			System.arraycopy(buf,from,buffer,off,count);
			System.arraycopy(tmp,off,buffer,i,l-off);
		}
		length+=count;
		return this;
	}
	/**
	 * The tail moves left over the range. No bounds are checked.
	 */
	private TextBuffer deleteRange(int start,int end){
		char[] buf=buffer;
		System.arraycopy(buf,end,buf,start,length-end);
		length-=(end-start);
		return this;
	}
	public TextBuffer appendByte(byte b){
		return appendString(Byte.toString(b));
	}
	public TextBuffer appendInt(int n){
		return appendString(Integer.toString(n));
	}
	public TextBuffer appendLong(long n){
		return appendString(Long.toString(n));
	}
	private TextBuffer appendPrefix(String str,int n){
		if(str==null)
			return appendString(String.valueOf(str));
		if(n>0){
			ensureCapacity(n);
			str.getChars(0,n,buffer,length);
			length+=n;
		}
		return this;
	}
	public TextBuffer appendString(String s){
		if(s==null) s="null";
		return appendPrefix(s,s.length());
	}
	public TextBuffer appendAll(String... ss){
		for(String s:ss)
			appendString(s);
		return this;
	}
	public TextBuffer appendObject(Object o){
		return appendString(String.valueOf(o));
	}
	public TextBuffer appendCharArray(char[] buf){
		return appendCharRange(buf,0,buf.length);
	}
	public TextBuffer appendCharRange(char[] buf,int from,int count){
		return insertChars(length,buf,from,count);
	}
	public TextBuffer setCharAt(int index,char c){
		buffer[index]=c;
		return this;
	}
	/**
	 * When the replacement is longer, the first count characters overwrite in place and the rest
	 * are inserted. When it is shorter, diff characters are deleted first. For "abcdef" with (1,
	 * 3, "X"): diff is 2, deleting 1..3 gives "adef", and copying X gives "aXef".
	 */
	public TextBuffer replaceRange(int start,int count,String replacement){
		char[] chars=replacement.toCharArray();
		int buflen=replacement.length();
		int diff=count-buflen;
		if(diff<0){
			System.arraycopy(chars,0,buffer,start,count);
			insertChars(start+count,chars,count,0-diff);
		}
		else{
			if(diff>0)
				deleteRange(start,start+diff);
			System.arraycopy(chars,0,buffer,start,buflen);
		}
		return this;
	}
	public TextBuffer deleteCharAt(int index){
		deleteRange(index,index+1);
		return this;
	}
	public boolean equalsChars(int off,int end,char[] buf,int len){
		return ArrayUtils.regionMismatchChars(buffer,off,end,buf,len)==0;
	}
	public boolean equalsRegion(int off,int end,String str,int len){
		// The length check comes first, so the array compare only sees ranges of equal size.
		return len==end-off&&equalsChars(off,end,str.toCharArray(),len);
	}
	/* 比較 */
	public boolean matchesRegion(int off,int end,String target){
		return equalsRegion(off,end,target,target.length());
	}
	private boolean matchesTrimmed(int off,int end,String target,int len){
		// The length check uses the untrimmed range, so a range shorter than the target fails
		// before trimming.
		if(end-off<len)
			return false;
		off=skipWhitespaceForward(off,end);
		end=skipWhitespaceBackward(off,end);
		return equalsRegion(off,end,target,len);
	}
	public boolean matchesTrimmedAt(int off,int end,String target){
		return matchesTrimmed(off,end,target,target.length());
	}
	@Override
	public boolean equals(Object obj){
		if(obj instanceof TextBuffer){
			TextBuffer buf=(TextBuffer)obj;
			return equalsChars(0,length,buf.buffer,buf.length);
		}
		if(obj instanceof String){
			String str=(String)obj;
			return equalsRegion(0,length,str,str.length());
		}
		return false;
	}
	private boolean startsWithAt(int off,int end,String str,int len){
		if(end-off<len)
			return false;
		return equalsRegion(off,off+len,str,len);
	}
	public boolean startsWith(int off,int end,String str){
		return startsWithAt(off,end,str,str.length());
	}
	/* バッファ制御 */
	public TextBuffer setLength(int n){
		ensureCapacity(n);
		length=n;
		return this;
	}
	/**
	 * n counts extra characters beyond length. The new size is length+max(n, growthStep), and the
	 * whole old array is copied.
	 */
	public TextBuffer ensureCapacity(int n){
		int l=length;
		if(buffer.length<l+n){
			char[] tmp=buffer;
			buffer=new char[l+MathUtil.max(n,growthStep)];
			System.arraycopy(tmp,0,buffer,0,tmp.length);
		}
		return this;
	}
	public boolean isEmpty(){
		return length==0;
	}
	/* 検索・切り出し */
	public int indexOfChar(int off,int end,char c){
		return ArrayUtils.indexOf(buffer,off,end,c);
	}
	private int indexOfInternal(int off,int end,String str,int len){
		char[] buf=str.toCharArray();
		// Starting positions stop where the whole target still fits. Searching "cd" in "abcde"
		// sets end to 4 and finds 'c' at 2, which matches. An empty target fails on buf[0].
		end=end-len+1;
		int c=off;
		for(;;){
			c=indexOfChar(c,end,buf[0]);
			if(c<0)
				return -1;
			if(ArrayUtils.mismatchChars(buffer,c,c+len,buf,0)==0)
				return c;
			c++;
		}
	}
	public int indexOfRange(int off,int end,String str){
		return indexOfInternal(off,end,str,str.length());
	}
	public int indexOfText(String target){
		return indexOfRange(0,length,target);
	}
	public int skipWhitespaceForward(int off,int end){
		for(;off<end;off++){
			// Every char up to and including the space, control characters among them, counts as
			// whitespace.
			if(buffer[off]<=' ')
				continue;
			break;
		}
		return off;
	}
	public int skipWhitespaceBackward(int start,int end){
		// Returns the index just past the last non-whitespace char, or start if the range is all
		// whitespace.
		while(--end>=start){
			if(buffer[end]>' ')
				return end+1;
		}
		return start;
	}
	/**
	 * Scans back from end to the last char that isVisibleNonSpace accepts and cuts length just
	 * after it. If none is found, length becomes 0.
	 */
	private TextBuffer truncateAfterSeparator(int end){
		int off=end;
		for(;;){
			if(--off<0){
				off=0;
				break;
			}
			if(CharClasses.isVisibleNonSpace(buffer[off])){
				off++;
				break;
			}
		}
		length=off;
		return this;
	}
	public TextBuffer removeLastToken(){
		return truncateAfterSeparator(length);
	}
	public TextBuffer replaceCommasWithDots(int start,int end){
		// Every comma in the range start to end becomes a dot, in place.
		while(start<end){
			if(buffer[start]==',')
				setCharAt(start,'.');
			start++;
		}
		return this;
	}
	public char[] copyChars(int off,char[] out,int outOff,int len){
		System.arraycopy(buffer,off,out,outOff,len);
		return out;
	}
	public String substringRange(int off,int count){
		return new String(buffer,off,count);
	}
	@Override
	public String toString(){
		return substringRange(0,length);
	}
}
