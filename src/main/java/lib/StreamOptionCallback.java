/*
 * When a stream check box fires, this finds the BooleanListOption under the sibling cell given by
 * param2 and turns its "v2pLFN" entry on. It then scans the leading check boxes of the same cell
 * and turns that entry off again if any checked box has a tag whose second value is not 118.
 */
package lib;

final class StreamOptionCallback implements Listener {
    @Override
    public final void dispatch(int id, Object param1, Object param2) {
        CheckBox checkBox1=(CheckBox)param1;
        Integer i=(Integer)param2;
        Cell cell= WidgetUtils.getAncestor(checkBox1,1);
        BooleanListOption listOption = (BooleanListOption) WidgetUtils.findChild((Cell) WidgetUtils.findChild(cell, Cell.class,true, i,false, 0),BooleanListOption.class, true, 0, false, 0);
        int optionIndex;
        if ((optionIndex=listOption.indexOf("v2pLFN")) >= 0) {
            listOption.setOptionChecked(optionIndex, true);
            for(int ii=0,len=cell.childCount();ii<len;++ii){
                Widget widget=cell.childAt(ii);
                if(!(widget instanceof CheckBox)) break;
                CheckBox checkBox=(CheckBox)widget;
                if(checkBox.checked&&(Integer)(((Pair<?,Integer>)checkBox.tag).second)!=118&&optionIndex>=0){
                    listOption.setOptionChecked(optionIndex,false);
                }
            }
        }
    }
}
