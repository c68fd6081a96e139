/*
 * Process-wide shopping state shared by the shop screens through static fields. It holds the
 * current session with the time it was set, and the cart whose article counts drive checkout.
 */
package com.fenvozo.ui.shop;

import com.fenvozo.model.Cart;
import com.fenvozo.model.CartArticle;
import com.fenvozo.model.Session;

public class ShoppingState {
	/**
	 * One hour in milliseconds: 1 × 60 × 60 × 1000 = 3,600,000.
	 */
	private static final long MAX_SESSION_LIFE = 1 * 60 * 60 * 1000;

	public static Session session;
	private static long sessionTime;

	static Cart cart;
	
	/**
	 * Sums the quantity of each line, so lines with counts 2 and 3 give 5; a null cart gives 0.
	 */
	public static int getArticleCount(){
		int countTotal=0;
		if(cart != null){
			for(CartArticle a:cart.articles){
				countTotal+=a.count;
			}
		}else{
			return 0;
		}
		return countTotal;
	}

	public static boolean isSessionValid() {
		// The timestamp is updated only by setSession; assigning session directly leaves the
		// earlier time in place.
		return session != null && (System.currentTimeMillis() - sessionTime) < MAX_SESSION_LIFE;
	}

	public static void setSession(Session session) {
		ShoppingState.session = session;
		sessionTime = System.currentTimeMillis();
	}
}
