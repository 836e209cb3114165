/*
 * Sorts MTGCard objects by card name in reverse String.compareTo order, which is case-sensitive,
 * so names starting lowercase precede uppercase ones.
 */
package mtg.pwc.utils.comparators;

import java.util.Comparator;
import java.util.Map;

import mtg.pwc.utils.MTGCard;

public class MTGForesightComparator implements Comparator<MTGCard>{
Map<MTGCard, Double> base;
   public MTGForesightComparator(Map<MTGCard, Double> base) {
       this.base = base;

    }

    // Orders cards by name in descending order.
    @Override
    public int compare(MTGCard lhs, MTGCard rhs) {
    	return (rhs.getCardName()).compareTo(lhs.getCardName());
    }

}
