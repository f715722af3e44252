/*
 * Hands out colours from a fixed list of 20 ARGB values in shuffled order, with no repeats until
 * all 20 have been used, then reshuffles the full set. Two stacks hold the state: colors keeps
 * those not yet given in this round, recycle keeps those already given.
 */
package grant.contacts.export.utility;

import java.util.Arrays;
import java.util.Collections;
import java.util.Stack;

public class RandomColorsUtility {
  private Stack<Integer> colors = new Stack<Integer>();
  private Stack<Integer> recycle = new Stack<Integer>();
  
  public RandomColorsUtility() {
    recycle.addAll(Arrays.asList(new Integer[] { 0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7,
        0xff3f51b5, 0xff2196f3, 0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50, 0xff8bc34a,
        0xffcddc39, 0xffffeb3b, 0xffffc107, 0xffff9800, 0xfffF5722, 0xff795548, 0xff9e9e9e,
        0xff607d8b, 0xff333333 }));
  }
  
  /**
   * The first call finds colors empty and takes the refill branch; after 20 calls colors is empty
   * again and all 20 values sit in recycle.
   */
  public int getColor() {
    // if there any colors at all
    if ( !(colors.size() == 0) ) {
      Integer n = colors.pop();
      recycle.push(n);
      return n;
    }
    else {
      // refill colors from recycle
      while (!recycle.isEmpty()) {
        colors.push(recycle.pop());
      }
      // shuffle all availible colors
      Collections.shuffle(colors);
      Integer n = colors.pop();
      recycle.push(n);
      return n;
    }
  }

}
