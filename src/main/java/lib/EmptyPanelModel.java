package lib;

/**
 * The model of a panel without a clip: its label shows 0.
 */
public final class EmptyPanelModel extends PanelModel {
}
