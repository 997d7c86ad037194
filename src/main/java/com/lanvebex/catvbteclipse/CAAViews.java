/*
 * Keeps every open CAAView beside the label of its perspective in two parallel arrays of length
 * count; each add or delete copies them into new arrays. getDefault returns the most recently
 * constructed instance, or null before any is constructed.
 */
package com.lanvebex.catvbteclipse;

// Non permanent table of declared views 

public class CAAViews {

	protected CAAView[] 	  views        = null;
	protected String[] 		  perspectives = null;
	private static CAAViews   Views;
	int count = 0;
	
	public CAAViews() {
		count = 0;

		Views = this;
		views = new CAAView[0];
		perspectives = new String[0];		
	}

	public void AddView(String perspective, CAAView view) {

		count++;
		CAAView[] tmpviews = new CAAView[count];
		String[] tmpperspectives = new String[count];

		for(int i=1;i<count;i++)
		{
			tmpviews[i-1]=views[i-1];
			tmpperspectives[i-1]=perspectives[i-1];
		}

		tmpviews[count-1]=view;
		tmpperspectives[count-1]=perspective;

		views = tmpviews;
		perspectives = tmpperspectives;
	}

	public void DeleteView(CAAView todelete) {
		// todelete must be in the table exactly once: with count 3 and the middle view removed,
		// count drops to 2, i runs 0 to 2 and j fills slots 0 and 1.
		count--;
		CAAView[] tmpviews = new CAAView[count];
		String[] tmpperspectives = new String[count];

		for(int i=0,j=0;i<=count;i++)
		{
			if ( views[i] != todelete) 
			{
			tmpviews[j]=views[i];
				System.out.println("i:"+i);
				System.out.println("count:"+tmpviews.length);
				System.out.println("count2:"+views.length);

			tmpperspectives[j]=perspectives[i];
			j++;
		 	}
		}



		views = tmpviews;
		perspectives = tmpperspectives;
	}


    public CAAView FindView(String perspective) {
		for(int i=0;i<count;i++)
		{
			// Compares the label text, so an equal label held in another string matches.
			if (perspectives[i].equals(perspective)) return views[i];
		}
		if ( count == 0 ) return null;
		return views[count-1];
	}

	public static CAAViews getDefault() {
		return Views;
	}

}
