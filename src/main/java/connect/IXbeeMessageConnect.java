/*
 * Contract for an XBee serial link: open and close a port, send one or many car commands, and
 * receive messages in two modes.
 */
package connect;

import connect.para.SendEndPointPara;

import java.util.List;

public interface IXbeeMessageConnect {
    public void receiveMessageForAPI();
    
    public void receiveMessageForBroadcast();
    
    public void sendMessage(SendEndPointPara sendEndPointPara);
    
    public void sendMessages(List<SendEndPointPara> sendEndPointParaList);

    public void openComPort(String port,int baudRate);

    public void closeComPort();

}
