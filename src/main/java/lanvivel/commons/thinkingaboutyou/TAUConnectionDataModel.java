/*
 * Wraps a list of connections that starts out empty. The getter returns the live list, not a copy.
 */
package lanvivel.commons.thinkingaboutyou;

import java.util.ArrayList;

public class TAUConnectionDataModel
{
    ArrayList<TAUConnectionModel> connections = new ArrayList<TAUConnectionModel>();

    public TAUConnectionDataModel(){}

    public ArrayList<TAUConnectionModel> getConnections ()
    {
        return connections;
    }
}
