package milator.aissupport;

import dk.dma.ais.message.AisMessage;
import dk.dma.ais.sentence.Vdm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import net.sf.marineapi.nmea.parser.DataNotAvailableException;
import net.sf.marineapi.nmea.parser.SentenceFactory;
import net.sf.marineapi.nmea.sentence.Sentence;

import milator.storage.TrackStorePreferences;

/**
 * Reads NMEA 0183 lines by TCP from the host and port of the last connection and hands them to the
 * delegates: AIS sentences decoded by AisLib, the others parsed by marineapi. The reader thread runs
 * from the first delegate added until the last is removed, and connects again after a failed or
 * lost connection. Delegates are called on the reader thread.
 */
class NmeaConnectionManager
{
	interface NmeaConnectionManagerDelegate
	{
		void connectionError(boolean fatal, String message);
		void handleAisMessage(AisMessage message);
		void connectionSuccessful(boolean connected);
		void handleNonAisMessage(Sentence sentence);
		void readerIsAlive();
	}

	private static final int CONNECT_TIMEOUT_MSEC = 5000;
	private static final int RETRY_DELAY_MSEC = 1000;

	private static NmeaConnectionManager s_instance;

	private Vector _delegatesV = new Vector();
	private Reader _reader = null;

	static synchronized NmeaConnectionManager getInstance()
	{
		if ( s_instance == null )
		{
			s_instance = new NmeaConnectionManager();
		}
		return s_instance;
	}

	synchronized void addListener(NmeaConnectionManagerDelegate d)
	{
		_delegatesV.addElement(d);

		if ( _delegatesV.size() == 1 )
		{
			_reader = new Reader();
			_reader.start();
		}
	}

	synchronized void removeListener(NmeaConnectionManagerDelegate d)
	{
		_delegatesV.remove(d);

		if ( _delegatesV.size() == 0 && _reader != null )
		{
			_reader.stopReading();
			_reader = null;
		}
	}

	private synchronized NmeaConnectionManagerDelegate[] getDelegates()
	{
		return (NmeaConnectionManagerDelegate[])_delegatesV.toArray(new NmeaConnectionManagerDelegate[0]);
	}

	private class Reader extends Thread
	{
		private volatile boolean _running = true;
		private volatile Socket _socket;
		// Holds the parts read so far of a multi-part AIS sentence.
		private Vdm _vdm = null;

		void stopReading()
		{
			_running = false;

			try
			{
				if ( _socket != null )
				{
					_socket.close();
				}
			}
			catch (IOException e)
			{
			}
			interrupt();
		}

		public void run()
		{
			TrackStorePreferences preferences = TrackStorePreferences.getInstance();
			String host = preferences.getLastNmeaHost();
			int port = preferences.getLastNmeaPort();

			if ( host.length() == 0 || port <= 0 )
			{
				for ( NmeaConnectionManagerDelegate d : getDelegates() )
				{
					d.connectionError(true, "No NMEA host or port");
				}
				return;
			}

			while ( _running )
			{
				String error;

				try ( Socket socket = new Socket() )
				{
					_socket = socket;
					socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MSEC);

					for ( NmeaConnectionManagerDelegate d : getDelegates() )
					{
						d.connectionSuccessful(true);
					}
					readLines(new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")));
					error = "Connection closed by " + host;
				}
				catch (IOException e)
				{
					error = e.toString();
				}

				if ( !_running )
				{
					return;
				}

				for ( NmeaConnectionManagerDelegate d : getDelegates() )
				{
					d.connectionError(false, error);
				}

				try
				{
					Thread.sleep(RETRY_DELAY_MSEC);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}

		private void readLines(BufferedReader reader)
		throws IOException
		{
			String line;

			while ( _running && (line = reader.readLine()) != null )
			{
				line = line.trim();

				if ( line.length() == 0 )
				{
					continue;
				}

				for ( NmeaConnectionManagerDelegate d : getDelegates() )
				{
					d.readerIsAlive();
				}

				if ( line.startsWith("!") )
				{
					AisMessage message = decodeAis(line);

					if ( message != null )
					{
						for ( NmeaConnectionManagerDelegate d : getDelegates() )
						{
							d.handleAisMessage(message);
						}
					}
				}
				else
				{
					Sentence sentence = parseNmea(line);

					if ( sentence != null )
					{
						try
						{
							for ( NmeaConnectionManagerDelegate d : getDelegates() )
							{
								d.handleNonAisMessage(sentence);
							}
						}
						catch (DataNotAvailableException e)
						{
							// Empty fields, as a GPS sends before its fix: the sentence is skipped.
						}
					}
				}
			}
		}

		/**
		 * Null while a multi-part sentence is incomplete, and for a line that fails to decode, which
		 * also drops the parts read before it.
		 */
		private AisMessage decodeAis(String line)
		{
			Vdm vdm = (_vdm != null) ? _vdm : new Vdm();
			_vdm = null;

			try
			{
				if ( vdm.parse(line) != 0 )
				{
					_vdm = vdm;
					return null;
				}
				return AisMessage.getInstance(vdm);
			}
			catch (Exception e)
			{
				return null;
			}
		}

		private Sentence parseNmea(String line)
		{
			try
			{
				return SentenceFactory.getInstance().createParser(line);
			}
			catch (Exception e)
			{
				return null;
			}
		}
	}
}
