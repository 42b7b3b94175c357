package lib;

/**
 * Font family drop-down that hands each row's item to the row's label before
 * decorating it.
 */
final class FontFamilyList extends TextSelect
{
  private FontFamilyPicker owner;

  
  FontFamilyList( FontFamilyPicker owner ) {
    super();
    this.owner = owner;
  }


  @Override
  public final TextButton decorate( TextButton item, int row ) {
    // The label gets the row's item text before the superclass decorates the button.
    item.style.setFont( getItem( row ), -1, -1 ); 
    return super.decorate( item, row );
  }

}
