package com.renvotia.renvotia_android_sdk.MapEngine.Update;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renvotia.renvotia_android_sdk.CoreEngine.Settings.bo.PISCoreEngineSettings;
import com.renvotia.renvotia_android_sdk.External.Models.bo.PISPackageDetails;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AppPreferences;
import unnamed.AssetLoader;
import unnamed.FileManager;
import unnamed.FileTransfer;
import unnamed.PackageDetailsCallback;
import unnamed.StoragePaths;
import unnamed.VersionDataStore;

/**
 * La classe può estrarre i file di archivio ottenuti dallo step di download, spostare i DB scompattati nella cartella dei database per renderli disponbili a runtime.<br>
 * I download vengono eseguiti dal service <i>PISDataUpdatesMapEngineIService</i>, i cui risultati vengono ricevuti tramite broadcast locale e notificati ai listener.
 */
public class PISDataUpdatesMapEngineFactory {
	/** DEBUG */
	private static String logTag = PISDataUpdatesMapEngineFactory.class.getSimpleName();

	/**
	 * PISReady is the state that checkUpdate, startDownload and deploy require before they start.
	 */
	public static enum UpdateState{
		PISCheckUpdate,
		PISDownload,
		PISDeploy,
		PISInit,
		PISReady
		};

	/** Servizio di background thread per recuperare gli aggionamenti*/
	private PISDataUpdatesMapEngineIService service;
	/** Istanza di PISDataUpdatesMapEngineFactory */
	private static final PISDataUpdatesMapEngineFactory instance = new PISDataUpdatesMapEngineFactory();
	/** Contesto dell'applicazione utilizzatore della classe */
	private Context context;
	/** Flag per verificare se il componente è operativo */
	private boolean ready;
	/** Flag per verificare se il download del componente coreengine è stato ultimato */
	private boolean coreEngineDownloaded;
	/** Flag per verificare se il download dell'exhibit è stato ultimato */
	private boolean exhibitDownloaded;
	/** Flag per verificare se il download della mappa principale è stato ultimato */
	private boolean mapDownloaded;
	/** Flag per verificare se il download del file delle versioni è stato ultimato */
	private boolean versionDownloaded;
	/** Flag che indica se un nuovo exhibit è stato installato */
	private boolean newExhibit;
	/** Stato dei processi di aggiornamento dati, deploy e di corretta inizalizzazione dei servizi */
	private UpdateState state;
	/** Riferimento al listener di aggiornamento DB */
	private PackageDetailsCallback listener;
	/** Listener di aggiornamento DB registrati per tag */
	private Map<String,PackageDetailsCallback> listeners;
	/** Riceve i messaggi broadcast inviati dal background service */
	private PISDataUpdatesMapEngineIServiceReceiver receiver;
	/** Bind flag */
	private boolean serviceBound = false;
	/**
	 * Lista informazioni pacchetti
	 */
	ArrayList<PISPackageDetails> packageList;

	/**
	 * Informazioni di versione dei dati installati
	 */
	private VersionDataStore versionInfo;

	/**
	 * Costruttore PISDataUpdatesMapEngineFactory
	 */
	private PISDataUpdatesMapEngineFactory(){
		setReady(false);
		setContext(null);
	}

	/**
	 * An inner class, so it writes this singleton's fields directly. LocalBroadcastManager
	 * delivers replies on the main thread.
	 */
	public class PISDataUpdatesMapEngineIServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Log.i("test", "action:" +action	);
			//file download
			if ("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_FILEDOWNLOAD".equals(action))
			{
				String url = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_URL");
				String destination = intent.getStringExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_DESTINATION");
				// The -1 default means a reply that lacks this extra is handled exactly like a
				// successful download.
				int result = intent.getIntExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", -1);

				// Download replies use -1 for success, as do the FileManager and AssetLoader calls
				// here. A reply without a result extra defaults to -1, so it also counts as
				// success. Any other value ends the download at once with PISReady and a -1
				// progress notification; the other files' flags are left as they are.
				if(url.contains(StoragePaths.CORE_ENGINE_ARCHIVE)&&destination.contains(StoragePaths.CORE_ENGINE_ARCHIVE)){
					if(result == -1) coreEngineDownloaded= true;
					else
					{
						setState(UpdateState.PISReady);
						notifyDataDownloaded(-1);
					}
				}
				if(url.contains(StoragePaths.EXHIBIT_ARCHIVE)&&destination.contains(StoragePaths.EXHIBIT_ARCHIVE)){
					if(result == -1) exhibitDownloaded = true;
					else
					{
						setState(UpdateState.PISReady);
						notifyDataDownloaded(-1);
					}
				}
				if(url.contains(StoragePaths.MAP_ARCHIVE)&&destination.contains(StoragePaths.MAP_ARCHIVE)){
					if(result == -1) mapDownloaded = true;
					else
					{
						setState(UpdateState.PISReady);
						notifyDataDownloaded(-1);
					}
				}
				if(url.contains(StoragePaths.VERSION_FILE)&&destination.contains(StoragePaths.VERSION_FILE)){
					if(result == -1) versionDownloaded = true;
					else
					{
						setState(UpdateState.PISReady);
						notifyDataDownloaded(-1);
					}
				}

				// Completion is reported only when all four flags are true. startDownload presets
				// the flags of packages missing from packageList to true, so only the listed
				// archives plus the version file have to arrive.
				if(coreEngineDownloaded && versionDownloaded && exhibitDownloaded && mapDownloaded){
					setState(UpdateState.PISReady);
					notifyDataDownloaded(1);
				}
				// Ready is restored only once the state is back to PISReady, after completion or
				// an error reply, so partial replies keep the download state.
				if(getState() == UpdateState.PISReady) setReady(true);
			}else
				//check update
				if ("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_CHECK_UPDATE".equals(action))
				{
					int result = intent.getIntExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", -1);
					// Replaces packageList, which the next startDownload iterates.
					packageList = intent.getParcelableArrayListExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.PARAM_REPLY_LISTPACKAGE");
					setState(UpdateState.PISReady);
					setReady(true);
					// Listeners get the check result first and then the package list.
					notifyUpdateDateChecked(result);
					notifyDataAvailable(packageList);
				}else
					//deploy
					if ("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_DATA_LOADED_IN_STARTUP".equals(action))
					{
						// The startup reply carries the forced redraw and new-exhibit flags, which
						// are saved to settings and to this instance before listeners are told the
						// data is ready.
						AppPreferences appSettings = AppPreferences.load(getContext());

						int result = intent.getIntExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_RESULT", -1);
						appSettings.setForceRedrawMapEnabled(intent.getBooleanExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.PARAM_REPLY_NEWMAP", false));

						appSettings.save(getContext());
						setNewExhibit(intent.getBooleanExtra("com.renvotia.renvotia_android_sdk.MapEngine.Update.PARAM_REPLY_NEWEXHIBIT", false));

						setReady(true);
						setState(UpdateState.PISReady);
						notifyDataReady(result);
					}
		}
	};

	/**
	 * Imposta il flag di operatività del componente.<br>
	 * Se il flag è true lo stato viene impostato a PISReady.
	 * @param state flag di operatività
	 */
	private void setReady(boolean state){
		// setReady(true) also forces the state to PISReady, while setReady(false) leaves the state
		// unchanged.
		if(state)setState(UpdateState.PISReady);

		ready = state;
	}

	/**
	 * Ripulisce la cartella inbox eliminando gli archivi scaricati e il file delle versioni.<br>
	 * @return -1 se tutti i file sono stati eliminati, 0 altrimenti
	 */
	private int cleanInboxFolder() {
		// -1 only when all four deletions succeed; 0 on any failure or when there is no context.
		int result = 0;

		if(context != null){
			String destination = getContext().getExternalFilesDir(null) +StoragePaths.ROOT_DIR;

			//lista dei file nella nartella dati da verificare
			String filename_version = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.VERSION_FILE;
			String filename_core = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.CORE_ENGINE_ARCHIVE;
			String filename_exhibit = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.EXHIBIT_ARCHIVE;
			String filename_map = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.MAP_ARCHIVE;

			//elimina i singoli file
			if(FileManager.getInstance(getContext()).deleteFile(filename_core)){
				if(FileManager.getInstance(getContext()).deleteFile(filename_exhibit)){
					if(FileManager.getInstance(getContext()).deleteFile(filename_map)){
						if(FileManager.getInstance(getContext()).deleteFile(filename_version)){
							result = -1;
							Log.i("PI (intern)", logTag + ": inbox folder clean.");
						}else Log.e("PI (intern)", logTag + ": error delete file " +filename_version  + " from asset.");
					}else Log.e("PI (intern)", logTag + ": error delete file " +filename_map  + " from asset.");
				}else Log.e("PI (intern)", logTag + ": error delete file " +filename_exhibit + " from asset.");
			}else Log.e("PI (intern)", logTag + ": error get file " +filename_core + " from asset.");
		}

		return result;
	}

	/**
	 * Analizza il file delle versioni nella cartella inbox estraendo le informazioni sull'aggiornamento da server.<br>
	 * @return istanza <b>VersionDataStore</b> popolata con le informazioni sul server, null in caso di errore
	 */
	private VersionDataStore extractVersion(){
		// Stays null when there is no context, the stream cannot be opened, or reading throws
		// IOException.
		VersionDataStore memory = null;

		if(getContext() != null){

			try {
				//recupera il path inbox
				String destination = getContext().getExternalFilesDir(null) +StoragePaths.ROOT_DIR;

				//costruisce il path completo del file delle versioni
				String filename_version = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.VERSION_FILE;

				//recupera lo stream del file delle versioni dalla cartella inbox
				FileTransfer.getInstance(getContext());
				InputStream stream = FileTransfer.openFileStream(filename_version);
				//in caso di errore, ritorna null
				if(stream == null) memory = null;
				else{
					//ottiene l'istanza del file delle versioni
					memory = new VersionDataStore(stream);
				}
			} catch (IOException e) {
				Log.e("PI (intern)", logTag + ": error extract version from server, " +e.getMessage());
			}

		}

		return memory;
	}

	/**
	 * Copia il DB utente dalla cartella assets alla cartella databases, se non è già presente.<br>
	 * @return -1 se la copia restituisce -1, altrimenti 0
	 */
	private int copyDatabaseFromAssets() {
		int result = -1;

		if(context != null){
			//recupera il nome del file da recuperare
			String file = StoragePaths.USER_DB_FILE;
			//recupera il path della directory databases
			String destination = context.getDir("databases",Context.MODE_PRIVATE).getParent() +"/" +"databases" +"/" +StoragePaths.USER_DB_FILE;

			//verifica se il file in destinazione è gia stato copiato
			if (!new File(destination).exists()){
				//copia portando il risultato della copia su result
				if(AssetLoader.getInstance(getContext()).copyAsset(file, destination)==-1) return result;
				else Log.e("PI (intern)", logTag + ": error get file " +file  + " from asset.");
			}
		}

		return 0;
	}

	/**
	 * Crea l'IntentFilter con le diverse ACTION per la chiamata dei risultati del service PISDataUpdatesMapEngineIService
	 * @return IntentFilter
	 */
	private static IntentFilter createIntentFilter(){
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_FILEDOWNLOAD");
		intentFilter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_DATA_LOADED_IN_STARTUP");
		intentFilter.addAction("com.renvotia.renvotia_android_sdk.MapEngine.Update.REPLY_CHECK_UPDATE");

		return intentFilter;
	}

	/**
	 * Notifica ai listener il risultato del check aggiornamenti.<br>
	 * @param result, risultato del check aggiornamenti
	 */
	public void notifyUpdateDateChecked(int result){
		if(listeners != null){
			Log.i(logTag, "notifyNewMapEngineUpdateDateChecked && _listeners not null");
			for (Map.Entry<String, PackageDetailsCallback> entry : listeners.entrySet()) {
				Log.i(logTag, "notifyNewMapEngineUpdateDateChecked && listener:" + entry.getKey());
				entry.getValue().onPackageStateChanged(result);}
		}
		// The single listener field, if set, is notified after all tagged listeners.
		if(listener != null) listener.onPackageStateChanged(result);
	}

	/**
	 * Inizializza singleton PISDataUpdatesMapEngineFactory.<br>
	 * Registra il receiver, effettua il bind del service e avvia il caricamento dei dati.
	 * @param context contesto dell'applicazione
	 */
	public void initialize(Context context){
		// The order matters: setReady(false) leaves the state alone, and PISInit is then set
		// explicitly.
		setReady(false);
		setState(UpdateState.PISInit);
		//imposta il context
		if(context != null){
			setContext(context);
			PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(context);

			if(listeners == null) listeners= new TreeMap<String, PackageDetailsCallback>();

			//instance receiver and register
			if(receiver == null) 	{
				receiver = new PISDataUpdatesMapEngineIServiceReceiver();
				LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver,createIntentFilter());
			}
			//bind service
			if(!this.serviceBound){
				Intent bindIntent = new Intent(getContext(), PISDataUpdatesMapEngineIService.class);
				getContext().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}

			//initialize settings to start
			if(settings != null){
				PISDataUpdatesMapEngineIService.loadDataInStartup(getContext());
			}else{
				setReady(true);
				Log.e("PI (intern)", logTag + ": error to deploy data");
			}
		}else{
			setReady(true);
			Log.e("PI (intern)", logTag + ": error to deploy data");
		}
	}

	/**
	 * Imposta lo stato di PI PISDataUpdatesMapEngineFactory corrente
	 * @param state of PI PISDataUpdatesMapEngineFactory
	 */
	public void setState(UpdateState state){
		this.state = state;
	}

	/**
	 * Registra un listener che verrà notificato sugli aggiornamenti dei dati.<br>
	 * Il listener non viene registrato se è null o se il tag è vuoto.
	 *
	 * @param listener, Parametro che verrà notificato al completamento dell'aggiornamento DB
	 * @param tag , stringa per identificare univocamente il listener
	 */
	public void addListener(PackageDetailsCallback listener, String tag){
		Log.i(logTag,"add listener"+ tag );



		// Listeners are keyed by tag in a TreeMap. The same tag replaces the earlier listener, and
		// notifications go out in tag order.
		if(listeners == null) listeners= new TreeMap<String, PackageDetailsCallback>();
		if(listeners != null && listener != null){
			// A null listener, a null tag or a blank tag is ignored without any error.
			if(tag!= null &&tag.trim().length()>0)	{
				listeners.put(tag, listener);
				Log.i(logTag,"add listener"+ listeners.size() );
			}
		}
	}

	/**
	 * Imposta le informazioni di versione dei dati installati.<br>
	 * @param versionInfo the versionInfo to set
	 */
	public void setVersionInfo(VersionDataStore versionInfo) {
		this.versionInfo = versionInfo;
	}

	/**
	 * Notifica ai listener la lista dei pacchetti disponibili.<br>
	 * @param packageList lista dei pacchetti disponibili
	 */
	public void notifyDataAvailable(ArrayList<PISPackageDetails> packageList){
		if(listeners != null)
		{
			Log.i(logTag, "notifyNewMapEngineDataAvailable && _listeners not null");
			for (Map.Entry<String, PackageDetailsCallback> entry : listeners.entrySet()) {
				Log.i(logTag, "notifyNewMapEngineDataAvailable && listener:" + entry.getKey());

				entry.getValue().onPackagesLoaded(packageList);
			}
		}
		if(listener != null) listener.onPackagesLoaded(packageList);
	}

	/**
	 * Imposta se un nuovo exhibit è stato installato<br>
	 * @param newExhibit
	 */
	public void setNewExhibit(boolean newExhibit) {
		this.newExhibit = newExhibit;
	}

	/**
	 * Notifica dello stato di download dei nuovi dati o di errore durante il processo.<br>
	 * @param result del download dei dati
	 */
	public void notifyDataDownloaded(int result){
		if(listeners != null){
			Log.i(logTag, "notifyNewMapEngineDataDownloaded && _listeners not null");
			for (Map.Entry<String, PackageDetailsCallback> entry : listeners.entrySet()) {
				Log.i(logTag, "notifyNewMapEngineDataDownloaded && listener:" + entry.getKey());
				entry.getValue().onPackageProgressChanged(result);}
		}
		if(listener != null) listener.onPackageProgressChanged(result);
	}

	/**
	 * Imposta il <i>Context</i> utilizzato da PISDataUpdatesMapEngineFactory<br>
	 * @param context
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Avvia il download dei pacchetti presenti nella lista ottenuta dal check aggiornamenti e del file delle versioni.<br>
	 * Il download viene avviato solo:<br>
	 * - Se newVersionDevice è true.<br>
	 * - Se lo stato di PISDataUpdatesMapEngineFactory è PISReady.<br>
	 * - Se l'URL di aggiornamento è presente nelle impostazioni.<br>
	 * - Se la cartella inbox è stata ripulita.<br>
	 */
	public void startDownload(boolean newVersionDevice){
		if(getContext() != null){
			// Requires PISReady, so the call is silently ignored while a check, download, deploy
			// or init is in progress.
			if(newVersionDevice && getState()== UpdateState.PISReady && packageList != null){
				PISCoreEngineSettings settings = PISCoreEngineSettings.getFromPreferences(getContext());
				if(settings != null && settings.get_updateSettings()!= null && settings.get_updateSettings().getBundleUpdateUrl() != null && !settings.get_updateSettings().getBundleUpdateUrl().isEmpty()&&!settings.get_updateSettings().getBundleUpdateUrl().trim().equals("")){

					// No file is requested unless all four inbox deletions succeed; on failure the
					// state stays PISReady and nothing is notified.
					if(cleanInboxFolder() == -1){
						setState(UpdateState.PISDownload);

						//recupera il path inbox
						String destination = getContext().getExternalFilesDir(null) +StoragePaths.ROOT_DIR;

						//nome archivio
						String filename_sourcecore = StoragePaths.CORE_ENGINE_ARCHIVE;
						String filename_destine_core = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.CORE_ENGINE_ARCHIVE;

						String filename_sourceexhibit = StoragePaths.EXHIBIT_ARCHIVE;
						String filename_destine_exhibit = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.EXHIBIT_ARCHIVE;

						String filename_sourcemap = StoragePaths.MAP_ARCHIVE;
						String filename_destine_map = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.MAP_ARCHIVE;

						//nome file version
						String source_version = StoragePaths.VERSION_FILE;
						String destination_version = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.VERSION_FILE;

						// Each archive counts as already done unless packageList names it. Names
						// must match the StoragePaths archive names exactly (equals), or the file
						// is neither downloaded nor awaited.
						coreEngineDownloaded = true;
						exhibitDownloaded = true;
						mapDownloaded = true;
						// packageList is whatever the last REPLY_CHECK_UPDATE carried.
						for(PISPackageDetails  curr : packageList){
							if(curr.getName().equals(StoragePaths.CORE_ENGINE_ARCHIVE)) {
								coreEngineDownloaded = false; 
								Log.i("PI (intern)", logTag + ":launch Download coreengine:" );
								PISDataUpdatesMapEngineIService.downloadPackageFile(getContext(),	filename_sourcecore , filename_destine_core);
							}
							if(curr.getName().equals(StoragePaths.EXHIBIT_ARCHIVE)) {
								exhibitDownloaded = false; 
								Log.i("PI (intern)", logTag + ":launch Download exhibit:" );
								PISDataUpdatesMapEngineIService.downloadPackageFile(getContext(), filename_sourceexhibit,filename_destine_exhibit);
							}
							if(curr.getName().equals(StoragePaths.MAP_ARCHIVE)) {
								mapDownloaded = false; 
								Log.i("PI (intern)", logTag + ":launch Download map:" );
								PISDataUpdatesMapEngineIService.downloadPackageFile(getContext(),	filename_sourcemap , filename_destine_map);
							}
						}

						//recupera e salva la nuova versione 
						versionDownloaded = false;
						PISDataUpdatesMapEngineIService.downloadPackageFile(getContext(),	source_version,destination_version);
					}
				}
			}
		}
	}

	/**
	 * Indica se è stato installato un nuovo exhibit
	 * @return the newExhibit
	 */
	public boolean isNewExhibit() {
		return newExhibit;
	}

	/**
	 * Effettua il deploy dei dati scaricati nella cartella inbox.<br>
	 * Gli archivi coreengine ed exhibit vengono estratti nelle rispettive cartelle e i DB contenuti vengono spostati; la mappa viene spostata nella sua cartella.<br>
	 * Se tutte le operazioni hanno successo vengono salvate le nuove informazioni di versione.<br>
	 * Tutte le operazioni sui file vengonno anche loggate.<br>
	 */
	public void deploy(){
		// The redraw and new-exhibit flags are reset before any check. A call that deploys nothing
		// still clears them, and they are saved at the end.
		AppPreferences appSettings = AppPreferences.load(getContext());
		appSettings.setForceRedrawMapEnabled(false);
		setNewExhibit(false);
		if(getContext() != null){
			if(getState()==UpdateState.PISReady){
				// setReady(false) does not touch the state, so PISDeploy has to be set explicitly
				// afterwards.
				setReady(false);
				setState(UpdateState.PISDeploy);
				//copia i dati utenti dalla cartella assets alla cartella database
				copyDatabaseFromAssets();

				//recupera il path inbox dalla memoria esterna al context
				String destination = getContext().getExternalFilesDir(null) +StoragePaths.ROOT_DIR;
				//lista dei file nella nartella dati da verificare per il deploy
				String filename_version = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.VERSION_FILE;
				String filename_core = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.CORE_ENGINE_ARCHIVE;
				String filename_exhibit = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.EXHIBIT_ARCHIVE;
				String filename_map = destination +StoragePaths.INBOX_DIR +"/" +StoragePaths.MAP_ARCHIVE;
				//recupera il path alle fonti dei DB
				String route_core = destination +StoragePaths.CORE_ENGINE_DIR;
				String route_exhibit = destination +StoragePaths.EXHIBIT_DIR;
				String route_map = destination +StoragePaths.MAP_DIR;
				//inizializza i file
				File version = new File(filename_version);
				File core = new File(filename_core);
				File exhibit = new File(filename_exhibit);
				File map = new File(filename_map);
				File source_core = new File(route_core);
				File source_exhibit = new File(route_exhibit);
				File source_map = new File(route_map);

				//risultati delle singole operazioni di deploy (1 = riuscita, 0 = fallita)
				int diff = 0;
				int result_coreunpack = 0;
				int result_exhibitunpack = 0;
				int result_mapmove = 0;
				//il deploy avviene solo se il file delle versioni è presente
				if(version.exists()){

					//db coredata 
					if(core.exists()){
						// extractZip returns -1 on success. The databases are expected in a "db"
						// subfolder of the extracted tree.
						diff = FileManager.getInstance(context).extractZip(core, source_core);	

						if(diff == -1) {
							File resources_core = new File(route_core +"/db");

							//sposta i DB
							if(resources_core.exists()){
								if(FileManager.getInstance(context).moveDatabases(resources_core)==-1) {
									result_coreunpack = 1;
									Log.i("PI (intern)", logTag + ": move DB from " +resources_core.getAbsolutePath());
								}
								else Log.e("PI (intern)", logTag + ": error to move DB from " +resources_core.getAbsolutePath());
							}else Log.e("PI (intern)", logTag + ": error to move DB from " +resources_core.getAbsolutePath());
						}
					}else result_coreunpack = 1;

					//db sightdata
					if(exhibit.exists()){
						diff = FileManager.getInstance(context).extractZip(exhibit, source_exhibit);	

						if(diff == -1) {
							File resources_exhibit = new File(route_exhibit +"/db");

							//sposta i DB
							if(resources_exhibit.exists()){
								if(FileManager.getInstance(context).moveDatabases(resources_exhibit)==-1) {
									// newExhibit becomes true only when the exhibit databases were
									// actually moved.
									setNewExhibit(true);
									Log.i("PI (intern)", logTag + ": move DB from " +resources_exhibit.getAbsolutePath());
									result_exhibitunpack = 1;
								}
								else {
									setNewExhibit(false);
									Log.e("PI (intern)", logTag + ": error to move DB from " +resources_exhibit.getAbsolutePath());
								}
							}else{
								setNewExhibit(false);
								Log.e("PI (intern)", logTag + ": error to move DB from " +resources_exhibit.getAbsolutePath());
							}
						}else{
							setNewExhibit(false);
						}
					}else{
						setNewExhibit(false);
						result_exhibitunpack = 1;
					}

					//move map
					if(map.exists()){
						// The forced map redraw is enabled only after a successful move and is
						// persisted by the save at the end of the method.
						if(FileManager.getInstance(getContext()).moveFile(map, source_map)==-1) {
							appSettings.setForceRedrawMapEnabled(true);
							result_mapmove = 1;
						}
						else Log.e("PI (intern)", logTag + ": error to move map from " +map.getAbsolutePath());
					}else result_mapmove = 1;

					//persist version
					if(result_coreunpack !=0 && result_exhibitunpack !=0 && result_mapmove!=0 ){
						VersionDataStore newVersion = extractVersion();
						if(newVersion != null){
							setVersionInfo(newVersion);
							getVersionInfo().save(getContext());
							Log.i("PI (intern)", logTag + getVersionInfo().toString());
						}
					}

					// The inbox is cleared even after a failed step, so downloaded files from a
					// failed deploy are removed as well.
					if(cleanInboxFolder()==-1) Log.i("PI (intern)", logTag + ": Data deployed and ready to use");
					//imposta lo stato del Database interno a pronto
					setReady(true);
				}else{
					// Ready is restored only when version info is already loaded. Otherwise ready
					// stays false and the state stays PISDeploy.
					cleanInboxFolder();
					if(getVersionInfo() != null)
					{
						Log.i("PI (intern)", logTag + ": Data ready to use");
						Log.i("PI (intern)", logTag + getVersionInfo().toString());
						setReady(true);
					}
					Log.i("PI (intern)", logTag + ": nothing to deploy");
				}
			}
		}
		appSettings.save(getContext());
	}

	/**
	 * Notifica il completamento della preparazione dei dati.<br>
	 * @param result del deploy dei dati
	 */
	public void notifyDataReady(int result){
		if(listeners != null){
			Log.i(logTag, "notifyNewMapEngineDataReady && _listeners not null"+ listeners.size());
			for (Map.Entry<String, PackageDetailsCallback> entry : listeners.entrySet()) {
				Log.i(logTag, "notifyNewMapEngineDataReady && listener:" + entry.getKey());
				entry.getValue().onPackageCompleted(result);}
		}
		if(listener != null) listener.onPackageCompleted(result);
	}


	/**
	 * Torna il <i>Context</i> utilizzato da PISDataUpdatesMapEngineFactory<br>
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Indica se il componente è operativo.<br>
	 * @return the ready
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Torna le informazioni di versione dei dati installati.<br>
	 * @return the versionInfo
	 */
	public VersionDataStore getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Torna lo stato corrente di PISDataUpdatesMapEngineFactory.<br>
	 * Può essere necessario conoscere lo stato di PISDataUpdatesMapEngineFactory senza avere necessariamente accesso al listener.<br>
	 * @return state of PI PISDataUpdatesMapEngineFactory
	 */
	public UpdateState getState() {
		return state;
	}

	/**
	 * Funzione che scatena il check aggiornamenti tramite il service PISDataUpdatesMapEngineIService
	 */
	public void checkUpdate(){
		// A check starts only from PISReady; in any other state the call does nothing.
		if(getState()==UpdateState.PISReady){
			setState(UpdateState.PISCheckUpdate);
			PISDataUpdatesMapEngineIService.checkDataUpdates(getContext());
		}
	}

	/**
	 * Costruisce la lista dei pacchetti in base alle versioni installate nel device
	 */
	public ArrayList<PISPackageDetails> buildPackageList(){
		ArrayList<PISPackageDetails> result = new ArrayList<PISPackageDetails>();
		if(getContext() != null){
			VersionDataStore curr = VersionDataStore.load(getContext());
			// Installed versions are used only when the names and versions lists have equal size;
			// otherwise the returned list is empty. Sizes are sent as 0.
			if(curr != null && curr.getNames().size() == curr.getVersions().size() ){

				result.add(new PISPackageDetails(StoragePaths.CORE_ENGINE_ARCHIVE,0L,curr.getVersionNumber(StoragePaths.CORE_ENGINE_VERSION_KEY)));
				result.add(new PISPackageDetails(StoragePaths.EXHIBIT_ARCHIVE,0L,curr.getVersionNumber(StoragePaths.EXHIBIT_VERSION_KEY)));
				result.add(new PISPackageDetails(StoragePaths.MAP_ARCHIVE,0L,curr.getVersionNumber(StoragePaths.MAP_VERSION_KEY)));
			}
		}
		return result;
	}


	/**
	 * Ottiene l'istanza del singleton PISDataUpdatesMapEngineFactory
	 * @return l'istanza
	 */
	public static PISDataUpdatesMapEngineFactory getInstance(){
		return instance ;
	}

	/*****************************************************************************
	 * start service updateMapEngine code
	 ****************************************************************************/
	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder _service) {
			// cast the IBinder and get the service instance
			PISDataUpdatesMapEngineIService.LocalBinder binder = (PISDataUpdatesMapEngineIService.LocalBinder) _service;
			// The service reference is available only after binding completes.
			service = binder.getService();
			serviceBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceBound = false;
		}
	};
	/*****************************************************************************
	 * end service updateMapEngine code
	 ****************************************************************************/
}
