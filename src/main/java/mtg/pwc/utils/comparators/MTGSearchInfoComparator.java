package mtg.pwc.utils.comparators;

import java.util.Comparator;

import mtg.pwc.utils.MTGCardSearchInfo;

/**
 * Class that is used to sort MTG card search infos by their card name alphabetically in ascending order.
 */
public class MTGSearchInfoComparator implements Comparator<MTGCardSearchInfo> {
	@Override
	public int compare(MTGCardSearchInfo lhs, MTGCardSearchInfo rhs) {
			// String.compareTo is case-sensitive, so uppercase ASCII names sort before lowercase
			// ones; a null lhs name throws.
			return (lhs.getCardName()).compareTo(rhs.getCardName());
	}

}
