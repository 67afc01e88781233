/*
 * Holds two fixed arrays of attribute resource ids, one with a single entry and one with three.
 */
package eu.evmenia.iqlauncher;

public final class AttrIds {

	public static final int[] singleAttrIds = new int[] {
		R.attr.mockButtonLocalScale
	};
	
	public static final int[] tripleAttrIds = new int[] {
		R.attr.buttonXpath,
		R.attr.infoXpath,
		R.attr.mainXpath
	};
	
}
