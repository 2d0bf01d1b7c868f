package normeto.multitext;

import java.util.ArrayList;

/**
 * Keeps a list of sessions and the current one.
 */
public interface SessionSupport {

	public boolean hasSessions();

	public void openSession(Session session);

	public Session getCurrentSession();

	public void setCurrentSession(Session session);

	public void setSessions(ArrayList<Session> sessions);

	public ArrayList<Session> getSessions();
}
