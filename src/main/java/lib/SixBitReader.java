/*
 * Shifts len six-bit groups from the source into out, each read taking the low six bits. For
 * example, out 0 with reads 0x41 and 0x02 gives 1, then 1<<6|2 = 66. Bits pushed past the top of
 * the int are lost.
 */
package lib;

/* 6bitデータリーダー */
public final class SixBitReader{
	public static int readBits(int out,ByteSource src,int len){
		while(--len>=0)
			out=out<<6|src.read()&0x3f;
		return out;
	}
}
