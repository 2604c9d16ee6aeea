/*
 * Keeps one shared instance that sits between box-set screens and BoxSetFacade. Query methods
 * fetch box sets and push them to every registered IBoxSetViewer. Write methods run a facade call
 * on a ConnectionFactory connection and commit; on SQLException they roll back, log, and rethrow
 * unchecked. The instance also holds the current box set, which setCurrentBoxSet, updateBoxSet and
 * insertBoxSet change and which removeMovie and setBoxSetForceRefresh read, so one of those
 * setters must run first. The NoNotify, Quick and NotifyOnly variants separate persisting from
 * notifying.
 */
package moviemanager.gui.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import moviemanager.db.BoxSetFacade;
import moviemanager.db.ConnectionFactory;
import moviemanager.gui.util.GuiUtils;
import moviemanager.vo.BoxSet;
import moviemanager.vo.Movie;

public class BoxSetModel
{
	/**
	 * Returns the instance built by the static initializer, so it is never null and every caller
	 * shares the same listeners and current box set.
	 */
	public static BoxSetModel getBoxSetModel()
	{
		return boxSetModel;
	}

	/**
	 * Searches when both a column and parm are given and the column is not blank, otherwise loads
	 * every box set; each viewer then gets the result through setElements. A search failure is
	 * logged and viewers receive an empty array, while a failure loading all box sets is rethrown.
	 */
	public void getBoxSets(String column, String parm)
	{
		Collection<BoxSet> col = null;

		// A null parm, or a null or blank column such as "  ", falls through to the load-all
		// branch below.
		if ((parm != null) && (column != null) && (!column.trim().equals("")))
		{
			// only columns contained in the known labels may be searched
			String columnLabels = 	Movie.TITLE_LABEL +
									Movie.PERSONAL_RATING_LABEL +
									Movie.YEAR_LABEL +
									Movie.ON_LOAN_TO_LABEL;

			// String.indexOf is case-sensitive and matches substrings, so a column passes if its
			// exact text appears anywhere in the joined labels; the accepted name is lowercased
			// for the facade.
			if (columnLabels.indexOf(column)>-1)
			{
				try
				{
					col = BoxSetFacade.getSelectedBoxSets(column.toLowerCase(), parm);
				}
				catch (SQLException ex)
				{
					GuiUtils.logError(ex.getMessage(), ex);
				}
			}
			else
			{
				// Any other column is rejected before the database is touched, and no viewer is
				// notified.
				throw (new RuntimeException("INVALID COLUMN."));
			}
		}
		else
		{
			try
			{
				col = BoxSetFacade.getAllBoxSets();
			}
			catch (SQLException ex)
			{
				GuiUtils.logError(ex.getMessage(), ex);
				throw (new RuntimeException(ex));
			}
		}

		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			// col is null when the search threw or the facade returned null, and viewers are then
			// cleared with an empty array.
			if (col != null)
			{
				iter.next().setElements(col.toArray());
			}
			else
			{
				iter.next().setElements(new Object[] {});
			}
		}
	}

	/**
	 * Reads one box set straight from the facade without changing the current box set or notifying
	 * viewers; an SQLException is logged and rethrown unchecked.
	 */
	public BoxSet getBoxSet(int id)
	{
		try
		{
			return BoxSetFacade.getBoxSetById(id);
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}
	}

	/**
	 * Loads every box set for all viewers; unlike the search overload, a failure is only logged
	 * and viewers keep what they already showed.
	 */
	public void getBoxSets()
	{
		Collection<BoxSet> col = null;

		try
		{
			col = BoxSetFacade.getAllBoxSets();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
		}

		if (col != null)
		{
			Iterator<IBoxSetViewer> iter = changeListeners.iterator();
			// Built once outside the loop, so every viewer receives the same array instance.
			Object[] array = col.toArray();

			while (iter.hasNext())
			{
				iter.next().setElements(array);
			}
		}
	}

	public int getBoxSetCount()
	{
		try
		{
			return BoxSetFacade.getBoxSetCount();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}
	}

	/**
	 * Only notifies viewers; nothing is written to the database.
	 */
	public void addBoxSet(BoxSet boxSet)
	{
		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().addBoxSet(boxSet);
		}
	}

	public void reloadBoxSetList()
	{
		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().reloadBoxSetList();
		}
	}

	/**
	 * Deletes in its own transaction and tells viewers to remove the box set only after the commit
	 * succeeds, so a failed delete leaves views unchanged.
	 */
	public void removeBoxSet(BoxSet boxSet)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			BoxSetFacade.deleteBoxSet(boxSet, conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				// conn is still null if getConnection itself threw, so there is nothing to roll
				// back; a rollback error is only logged so the original exception is the one
				// rethrown.
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}

		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().remove(boxSet);
		}
	}

	/**
	 * Needs a current box set, or currentBoxSet.getId() throws NullPointerException; after the
	 * commit, setBoxSetForceRefresh makes viewers redisplay that box set.
	 */
	public void removeMovie(Movie movie)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			BoxSetFacade.removeMovie(this.currentBoxSet.getId(), movie.getId(), conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}

		setBoxSetForceRefresh();
	}

	/**
	 * Same delete, commit and rollback as removeBoxSet, but viewers are not told.
	 */
	public void removeBoxSetNoNotify(BoxSet boxSet)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			BoxSetFacade.deleteBoxSet(boxSet, conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}
	}

	public void removeChangeListener(IBoxSetViewer viewer)
	{
		changeListeners.remove(viewer);
	}

	public void addChangeListener(IBoxSetViewer viewer)
	{
		changeListeners.add(viewer);
	}

	public BoxSet getCurrentBoxSet()
	{
		return this.currentBoxSet;
	}

	/**
	 * Rejects null before touching state, so a failed call leaves the previous box set and all
	 * viewers unchanged.
	 */
	public void setCurrentBoxSet(BoxSet boxSet)
	{
		if (boxSet == null)
		{
			throw (new RuntimeException("setCurrentBoxSet(null) in BoxSetModel"));
		}

		this.currentBoxSet = boxSet;
		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().setBoxSet(boxSet);
		}
	}

	/**
	 * Resends the stored current box set without reloading it; before any setter has run this
	 * sends null.
	 */
	public void setBoxSetForceRefresh()
	{
		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().setBoxSet(this.currentBoxSet);
		}
	}

	/**
	 * Writes and commits but neither changes the current box set nor notifies viewers; follow with
	 * updateNotifyOnly when screens must change.
	 */
	public void updateQuickBoxSet(BoxSet boxSet)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			BoxSetFacade.updateBoxSet(boxSet, conn);
			conn.commit();
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}
	}

	public void updateNotifyOnly(BoxSet boxSet)
	{
		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().updateBoxSet(boxSet);
		}
	}

	public void updateBoxSet(BoxSet boxSet)
	{
		Connection conn = null;

		try
		{
			conn = ConnectionFactory.getConnection(null);
			BoxSetFacade.updateBoxSet(boxSet, conn);
			conn.commit();
			// Assigned only after a successful commit, so a failed update keeps the previous
			// current box set.
			this.currentBoxSet = boxSet;
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);

			try
			{
				if (conn != null) conn.rollback();
			}
			catch (SQLException ex1)
			{
				GuiUtils.logError(ex1.getMessage(), ex1);
			}

			throw (new RuntimeException(ex));
		}

		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().updateBoxSet(boxSet);
		}
	}

	/**
	 * Passes no connection to the facade and commits nothing here; the box set the facade returns
	 * replaces the argument, becomes current, is added to each viewer and is returned.
	 */
	public BoxSet insertBoxSet(BoxSet boxSet)
	{
		try
		{
			boxSet = BoxSetFacade.insertBoxSet(boxSet, null);
			this.currentBoxSet = boxSet;
		}
		catch (SQLException ex)
		{
			GuiUtils.logError(ex.getMessage(), ex);
			throw (new RuntimeException(ex));
		}

		Iterator<IBoxSetViewer> iter = changeListeners.iterator();

		while (iter.hasNext())
		{
			iter.next().addBoxSet(boxSet);
		}

		return (boxSet);
	}

	/**
	 * Same as getBoxSets().
	 */
	public void resetBoxSets()
	{
		getBoxSets();
	}

	/**
	 * Declared after the methods but set when the class loads, before getBoxSetModel can run.
	 */
	private static BoxSetModel boxSetModel = new BoxSetModel();
	private BoxSet currentBoxSet;
	/**
	 * A HashSet, so registering a viewer twice notifies it once and notification order is not
	 * fixed; viewers must not register or unregister inside a callback, or the iterator throws
	 * ConcurrentModificationException.
	 */
	private Set<IBoxSetViewer> changeListeners = new HashSet<IBoxSetViewer>();
}
