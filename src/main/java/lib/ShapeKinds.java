/*
 * Lists thirteen shape values, each tied to an option id running from 10000136 upward in
 * declaration order. The values are not in order and skip 5: rectangle is 7 and line is 1.
 * LayerParams.shape holds one of them, defaulting to kindRect.
 */
package lib;

/** 
 * Shape choices
 * 
 */
@Setting( index = 0 )
public interface ShapeKinds
{
  @OptionKey( id = 10000136 )
  public static final int kindRect = 7;
  
  @OptionKey( id = 10000137 )
  public static final int kindEllipse = 8;
  
  @OptionKey( id = 10000138 )
  public static final int kindLine = 1;
  
  @OptionKey( id = 10000139 )
  public static final int kindArc = 2;
  
  @OptionKey( id = 10000140 )
  public static final int kindStar = 3;
  
  @OptionKey( id = 10000141 )
  public static final int kindTriangle = 4;
  
  @OptionKey( id = 10000142 )
  public static final int kindHexagon = 6;
  
  @OptionKey( id = 10000143 )
  public static final int kindCross = 9;
  
  @OptionKey( id = 10000144 )
  public static final int kindDiamond = 10;
  
  @OptionKey( id = 10000145 )
  public static final int kindArrow = 11;
  
  @OptionKey( id = 10000146 )
  public static final int kindHeart = 12;
  
  @OptionKey( id = 10000147 )
  public static final int kindCloud = 13;
  
  @OptionKey( id = 10000148 )
  public static final int kindGear = 14;
  
}
