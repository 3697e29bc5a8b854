/*
 * Implements a monitoring plugin that reads a managed server's state over SNMP and turns it into a
 * flat list of property records for the host platform. loadManagedObjectPropertiesData is the
 * entry point. It reads the managed object's connection parameters, whose defaults come from
 * getMoSpecificData, and stores the two SNMP targets, communities and version in instance fields.
 * It then runs the general, system and alarm loaders, which read those fields, so the fields must
 * be set before any loader runs. Each loader appends its results through the saveAttribute
 * overloads as arrays headed by type, sub-type and name. Alarm rows from a live walk are cached
 * per managed-object id, and later calls in mode 0 replay them without querying the device.
 */
package fenberen.bss.enetworkmanagementsystem.modules;

import com.veraxsystems.eNetworkManagementSystem.core.counter.common.CounterHelper;
import com.veraxsystems.eNetworkManagementSystem.core.discovery.engine.SNMPClient;
import com.veraxsystems.eNetworkManagementSystem.core.dto.CounterTemplateDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectDTO;
import com.veraxsystems.eNetworkManagementSystem.core.dto.ManagedObjectSpecificDataDTO;
import com.veraxsystems.eNetworkManagementSystem.enums.CounterCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.enums.SensorCategoryEnum;
import com.veraxsystems.eNetworkManagementSystem.module.CounterTemplateProvider;
import com.veraxsystems.eNetworkManagementSystem.module.ICoreModule;
import com.veraxsystems.eNetworkManagementSystem.module.IPluginApplication;
import com.veraxsystems.eNetworkManagementSystem.module.MoSpecificDataAware;
import com.veraxsystems.eNetworkManagementSystem.module.Plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

import fenberen.bss.enetworkmanagementsystem.modules.counter.BroadsoftCounter;
import fenberen.bss.enetworkmanagementsystem.modules.sensor.BroadsoftSensor;

public class BroadsoftEMS extends Plugin implements
    IPluginApplication,
      CounterTemplateProvider,
        MoSpecificDataAware {
    private static final long serialVersionUID = 0L;
    private static final Logger logger = Logger.getLogger(BroadsoftEMS.class);
    
    /**
     * The class name, the simple name and the jar name are what getDeviceClass, getDeviceType and
     * getJarFile report, and the simple name also builds the resource file names passed to Plugin.
     */
    public static final String MODULE_CLASS = BroadsoftEMS.class.getName();
    public static final String MODULE_CLASS_NAME = BroadsoftEMS.class.getSimpleName();
    public static final String MODULE_FILE = "broadsoft-ems-module.jar";
    public static final String MODULE_NAME = "Broadsoft Element Management System";
    public static final String MODULE_DESCRIPTION = "Broadsoft Element Management System";
    
    //Configuration parameter
    private String snmpSystemTarget = "";
    /**
     * Connection settings are overwritten at the start of every loadManagedObjectPropertiesData
     * call and then read by the private loaders, so a loader called on its own would use whatever
     * the last load left here. The system pair serves system metrics and alarms, and the EMS pair
     * serves the general attributes and tables.
     */
    private String snmpSystemComunity = "";
    private String snmpEmsTarget = "";
    private String snmpEmsComunity = "";
    private int snmpVersion = 1;
    
    //Alarms cache
    private Map<Long, ArrayList<String[]>> alarmsTables = null;
    
    
    //SNMP attributes definitions
    private static final SimpleAttr[] attributes = {
        // general information
        new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.1.0","general","","serverType",null),
        new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.3.0","general","","softwareVersion",null),
        new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.2.0","general","","redundancyType",
            new String[]{"non redundant","primary","seconday"}),
        new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.4.0","general","","adminState",
            new String[]{"lock","locking","unlock","shutting down","stopped","forceLock"}),
        new SimpleAttr(".1.3.6.1.4.1.6431.1.1.2.1.5.0","general","","operationalState",
            new String[]{"enabled","disabled"}),
    };
    
    /**
     * Each descriptor is fetched as one SNMP table, and its dicts array lines up with its oids
     * array column by column; a null entry means that column's raw value is kept as is.
     */
    private static final TableAttr[] tableAttributes = { 
        new TableAttr(new String[]{".1.3.6.1.4.1.6431.1.1.2.2.3.1.1",".1.3.6.1.4.1.6431.1.1.2.2.3.1.3",".1.3.6.1.4.1.6431.1.1.2.2.3.1.6",".1.3.6.1.4.1.6431.1.1.2.2.3.1.8"},new String[][]{null,null,
            {"installed","active","installed pending active","active pending installed","deleted","installed missing dependencies"},null},"general","","softwarePatchTable"),
        new TableAttr(new String[]{".1.3.6.1.4.1.6431.1.1.2.2.2.1.1",".1.3.6.1.4.1.6431.1.1.2.2.2.1.2",".1.3.6.1.4.1.6431.1.1.2.2.2.1.3",".1.3.6.1.4.1.6431.1.1.2.2.2.1.4"},new String[][]{null,null,null,{"installed","active"}},"general","","softwareVersionTable"),
        new TableAttr(new String[]{".1.3.6.1.4.1.6431.1.1.2.2.4.1.1",".1.3.6.1.4.1.6431.1.1.2.2.4.1.2",".1.3.6.1.4.1.6431.1.1.2.2.4.1.3",".1.3.6.1.4.1.6431.1.1.2.2.4.1.4"},new String[][]{null,null,null,{"installed","active"}},"general","","softwareThirdPartyTable") 
    };
    
    /**
     * Filled once by the static block from attributes, keyed by normalised OID; its key set is the
     * request list for the single getValueList call in loadGeneralProperties.
     */
    private static final Map<String, SimpleAttr> attributesMap = new  HashMap<String, SimpleAttr>();
    
    /**
     * Describes one scalar SNMP value: where to read it, under which type and name to record it,
     * and an optional list that maps numeric codes to labels.
     */
    public static class SimpleAttr {
        private String oid;
        private String type;
        private String subType;
        private String name;
        private String[] dicts;
        
        /**
         * Maps a numeric code to a label by array position, so codes must start at zero. For
         * example, adminState "2" becomes "unlock", while "9" is past the six labels and is
         * returned unchanged.
         */
        private String dictConvert(String value){
            String result=value;
            if(dicts!=null){
                try {
                    // Non-numeric text such as an already symbolic value throws here and falls
                    // through to the unchanged value.
                    int v = Integer.valueOf(value);
                    if(v<dicts.length){
                        result=dicts[v];
                    }
                } catch (NumberFormatException ext){
                }
            }
            return result;
        }
        
        public SimpleAttr(String oid,String type,String subType,String name,String[] dicts){
            // Round-tripping through OID puts the stored string in OID's own text form, and that
            // form is both the attributesMap key and the lookup key for the reply map.
            this.oid = new OID(oid).toString();
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.dicts = dicts;
        }
        /**
         * Only type and name are recorded; subType is not passed on, so the saved record gets an
         * empty sub-type.
         */
        public void save(String value, Collection<Object> pluginProperties){
            saveAttribute(type, name, dictConvert(value), pluginProperties);
        }
        public void register(Map<String, SimpleAttr> attrMap){
            attrMap.put(oid, this);
        }
        
        public String getOid(){ return oid; }
        public String getType(){ return type; }
        public String getSubType(){ return subType; }
        public String getName(){ return name; }
    };
    
    /**
     * Describes an SNMP table by its column OIDs and turns the reply into a row-by-column string
     * matrix, with optional per-column code-to-label lists as in SimpleAttr.
     */
    public static class TableAttr {
        String[] oids;
        String[][] dicts;
        String type;
        String subType;
        String name;
        
        private String dictConvert( String value, int col ){
            String result=value;
            // All three checks are needed because dicts, its length or a single column entry may
            // be absent; in each case the raw value passes through.
            if(dicts!=null && col<dicts.length && dicts[col]!=null){
                try {
                    int v = Integer.valueOf(value);
                    if(v<dicts[col].length){
                        result=dicts[col][v];
                    }
                } catch (NumberFormatException ext){
                }
            }
            return result;
        }
        
        /**
         * The oids array is copied rather than kept, so the normalised strings never alter the
         * caller's array.
         */
        public TableAttr( String[] oids, String[][] dicts, String type, String subType, String name ){
            this.oids = new String[oids.length];
            for(int i=0;i< oids.length; i++) {
                // Normalised the same way as SimpleAttr so the prefixes compare against reply keys
                // in one text form, whether or not the literal had a leading dot.
                this.oids[i]=new OID(oids[i]).toString();
            }
            this.type = type;
            this.name = name;
            this.subType = subType;
            this.dicts = dicts;
        }
        /**
         * Expects a map from row index text to a map of full cell OID to value. Rows are ordered
         * numerically, and each cell goes into the column whose OID is a prefix of the cell's key.
         * Unmatched cells and missing columns stay null.
         */
        public void save(Map value, Collection<Object> pluginProperties){
            List<Map.Entry> list = new ArrayList<Map.Entry>(value.entrySet());
            String[][] paramValue = new String[list.size()][oids.length];
            // Sorting by numeric index keeps rows in device order, so row "10" follows row "9"
            // instead of following "1" as plain text order would give.
            Collections.sort(list, new Comparator<Map.Entry>() {
                public int compare(Map.Entry o1, Map.Entry o2) {
                    try {
                        return (Integer.valueOf((String)o1.getKey()) - Integer.valueOf((String)o2.getKey()));
                    }catch(NumberFormatException ext){
                        // Keys that are not numbers compare as equal, which leaves them in the
                        // order the map produced.
                        return 0;
                    }
                }
            });
            int count=0;
            for( Map.Entry entry : list ){
                Map m = (Map) entry.getValue();
                for(Object o : m.keySet()){
                    String s = (String) o;
                    int col=0;
                    // Columns are tried in declared order and the first prefix match wins; for
                    // example, a key ending in column .6 plus row suffix .2 lands in column index
                    // 2.
                    for(String oid : oids){
                        if(s.startsWith(oid)){
                            paramValue[count][col] = dictConvert((String)m.get(s), col);
                            break;
                        }
                        col++;
                    }
                }
                // Row position follows sort position, not the index value, so indices 3 and 7
                // become rows 0 and 1.
                count++;
            }
            // The whole table is stored as one record whose value is the matrix, with an empty
            // sub-type.
            saveAttribute(type, name, paramValue, pluginProperties);
        }
        public String[] getOids(){ return oids; }
        public String getType(){ return type; }
        public String getSubType(){ return subType; }
        public String getName(){ return name; }
    }

    static {    
        //Map of simple attributes
       for(SimpleAttr attr : attributes){
           // Runs after attributesMap has been initialised because static initialisers execute in
           // source order; moving the map declaration below this block would leave it null here.
           attributesMap.put(attr.getOid(), attr);
       }
    };
    
    /**
     * Both constructors register the sensor and counter, so every instance, including those from
     * discoverDevice, carries them.
     */
    public BroadsoftEMS() {
        super();
        initializeSensors();
        initializeCounters();
    }
    
    /**
     * The two Class arguments are accepted but not used; only the core reference reaches the
     * Plugin constructor.
     */
    public BroadsoftEMS( ICoreModule coreReference, Class localActionResponseDTO, Class deviceDTO ) {
        super(MODULE_NAME, MODULE_DESCRIPTION, MODULE_CLASS_NAME+"Plugin.swf", MODULE_CLASS_NAME+"PluginLocale.swf", MODULE_CLASS_NAME+".png", MODULE_CLASS_NAME+"-small.png" , coreReference);
        initializeSensors();
        initializeCounters();
    }
    
    public static boolean pluginInitialize() {
        return true;
    }
    
    public static boolean pluginFinalize() {
        return true;
    }

    public String getDeviceClass(){
        return MODULE_CLASS;
    }
    
    public String getDeviceType() {
        return MODULE_CLASS_NAME;
    }

    public String getJarFile() {
        return MODULE_FILE;
    }
    
    /**
     * The address is not probed or stored; the new instance only shares this plugin's core
     * reference, and its connection details come later from the managed object's parameters.
     */
    public BroadsoftEMS discoverDevice( String ipAddress ) {
   	return new BroadsoftEMS( this.getCoreReference(), null, null );
    }
    
    public void initializeSensors(){
        sensorManager.add(SensorCategoryEnum.MODULE_SPECIFIC_SENSORS.getToken(), new BroadsoftSensor(), BroadsoftSensor.getName() );
        logger.info("Sensor initialization for: " + this.getPluginName() + " done.");
    }
    
    public void initializeCounters(){
        logger.info("Counter initialization for: " + this.getPluginName());
        counterManager.add(CounterCategoryEnum.APPLICATION_COUNTERS.getToken(),new BroadsoftCounter(),BroadsoftCounter.getName());
        logger.info("Counter initialization for: " + this.getPluginName() + " done.");
    }
    
    /**
     * Offers the editable connection parameters with their defaults in display order. The code
     * strings are the keys that loadManagedObjectPropertiesData matches on, so renaming one here
     * needs the same change there.
     */
    public Collection<ManagedObjectSpecificDataDTO> getMoSpecificData(){
        Collection<ManagedObjectSpecificDataDTO> result = new ArrayList<ManagedObjectSpecificDataDTO>();
        
        ManagedObjectSpecificDataDTO param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(1);
        param.setName("Host");
        param.setCode("host");
        param.setValue("%IP%");
        result.add(param);
        // EMS snmp configuration
        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(2);
        param.setName("Port");
        param.setCode("ems_port");
        // The EMS and system parameters have separate ports and communities because general data
        // and system data are read from two SNMP endpoints on the same host.
        param.setValue("8002");
        result.add(param);
        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(3);
        param.setName("Community");
        param.setCode("ems_password");
        param.setValue("public");
        param.setDisplayAsPassword(true);
        result.add(param);
        // System snmp configuration
        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(4);
        param.setName("Port");
        param.setCode("system_port");
        param.setValue("8003");
        result.add(param);
        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(5);
        param.setName("Community");
        param.setCode("system_password");
        param.setValue("public");
        param.setDisplayAsPassword(true);
        result.add(param);
        param = new ManagedObjectSpecificDataDTO();
        param.setDataOrder(6);
        param.setName("Version");
        param.setCode("snmp_version");
        param.setValue("1");
        param.setConfig("SNMP v1;SNMP v2c");
        param.setType("COMBOBOXID");
        result.add(param);
        
        return result;
    }

    /**
     * Same as the two-argument form with no mode, which selects mode 0 and replays cached alarms.
     */
    public Collection<Object> loadManagedObjectPropertiesData( ManagedObjectDTO managedObject) {
        return loadManagedObjectPropertiesData( managedObject, null );
    }
    
    /**
     * Always returns a list, even when SNMP fails. Failures show up as error records or log lines,
     * so callers must inspect the records and not rely on an exception.
     */
    public Collection<Object> loadManagedObjectPropertiesData( ManagedObjectDTO managedObject, Object param ) {
        logger.info("Load BroadsoftEMS module properties Data");
        int mode=0;
        // Only an Integer selects the mode. Mode 0 replays cached alarms, mode 1 walks the device
        // again, and any other value loads no alarms.
        if(param != null && param instanceof Integer){
            mode=(Integer)param;
        }
        ArrayList<Object> pluginProperties = new ArrayList<Object>();
        
        String host = "";
        String system_password = "";
        String ems_password = "";
        String snmp_version = "";
        // Ports start at 0 and fall back to 8003 or 8002 only when a value is present but not a
        // number; if a parameter is absent, the target ends in "/0".
        Integer system_port = 0;
        Integer ems_port = 0;
        
        Collection<ManagedObjectSpecificDataDTO> applicationProperties = getCoreReference().getManagedApplicationSpecificParameters(managedObject.getId());
        for (ManagedObjectSpecificDataDTO mosdDTO : applicationProperties) {
            if("host".equals(mosdDTO.getCode())){
               host = mosdDTO.getValue();
            }else if("snmp_version".equals(mosdDTO.getCode())){
                snmp_version = mosdDTO.getValue();
            }else if("system_password".equals(mosdDTO.getCode())){
                system_password = mosdDTO.getValue();
            }else if("ems_password".equals(mosdDTO.getCode())){
                ems_password = mosdDTO.getValue();
            }else if("system_port".equals(mosdDTO.getCode())){
                try{
                   system_port = Integer.parseInt(mosdDTO.getValue());
                } catch (Throwable e){
                   system_port = 8003;
                }
            }else if("ems_port".equals(mosdDTO.getCode())){
                try{
                   ems_port = Integer.parseInt(mosdDTO.getValue());
                } catch (Throwable e){
                   ems_port = 8002;
                }
            }
        }
        
        try {
            snmpSystemTarget = "udp:" + host + "/"+system_port.toString();
            snmpSystemComunity = system_password;
            snmpEmsTarget = "udp:" + host + "/"+ems_port.toString();
            snmpEmsComunity= ems_password;
            // An empty or non-numeric version, such as "", fails to parse and selects 1; "2" is
            // used as given.
            try{
               snmpVersion = Integer.parseInt(snmp_version);
            } catch (Throwable t){
                snmpVersion = 1;
            }
            // load general VALUES
            loadGeneralProperties(pluginProperties);
            // load system VALUES
            loadSystemProperties(pluginProperties);
            
            // Mode 0 adds no SNMP traffic for alarms and returns whatever the last mode-1 walk
            // cached for this object, or nothing if no walk has run.
            if(mode == 0){
               if(alarmsTables!=null && alarmsTables.get(managedObject.getId()) != null){
                  for(String[] alarm : alarmsTables.get(managedObject.getId())){
                      saveAttribute("alarms", "list", alarm, pluginProperties);
                  }
               }
            }else if(mode == 1) {
               // Mode 1 rebuilds this object's alarm cache from a fresh walk and also records the
               // rows in this result.
               loadAlarmsProperties(pluginProperties,managedObject.getId());
            }
            
        } catch (Throwable t){
            logger.error("Load BroadsoftEMS properties error: "+t.getMessage());
            // Reached only for failures outside the loaders, since each loader catches its own
            // errors; t.getMessage() may be null and is stored as such.
            saveAttribute("error", "connection", t.getMessage(), pluginProperties);
        }
        logger.info("Load BroadsoftEMS module properties - DONE");
        return pluginProperties;
    }
    
    /**
     * Any failure stops the rest of this stage, so a table error also skips the scalar values. The
     * error is only logged and adds no error record, unlike the system and alarm loaders.
     */
    private void loadGeneralProperties(ArrayList<Object> pluginProperties){
        try{            
            for(TableAttr attr : tableAttributes){
                // One SNMP table request per descriptor against the EMS endpoint.
                Map m = SNMPClient.getTable( snmpEmsTarget, snmpEmsComunity,attr.getOids(),null,null,snmpVersion );
                attr.save(m,pluginProperties);
            }
            
            // All scalar OIDs go in a single request, and the reply map is read by the same
            // normalised OID strings.
            Map result = SNMPClient.getValueList( snmpEmsTarget, snmpEmsComunity,attributesMap.keySet().toArray(new String[0]),snmpVersion);
            for(SimpleAttr attr : attributes){
                // Missing OIDs are skipped silently, so a partial reply yields only the attributes
                // that came back.
                if(result.containsKey(attr.getOid())) attr.save( (String)result.get(attr.getOid()), pluginProperties );
            }
        } catch (Throwable t){
            // Only logged; the general results recorded before the failure stay in the list.
            logger.error("Load BroadsoftEMS general properties error: "+t.getMessage());
        }
    }
    
    /**
     * Reads a fixed list of scalar metrics and the alarm dashboard table from the system endpoint;
     * any failure adds a system error record.
     */
    private void loadSystemProperties(ArrayList<Object> pluginProperties){
        try{
            //Load system parameters
            String[] oid = new String[]{
                ".1.3.6.1.4.1.2162.4.1.1.0", //up time
                ".1.3.6.1.4.1.2162.4.1.2.0", //%CPU
                ".1.3.6.1.4.1.2162.4.1.3.0", //%MEM usage
                ".1.3.6.1.4.1.2162.4.1.4.0", //Total memory
                ".1.3.6.1.4.1.2162.4.1.5.0", //UsedMemory
                ".1.3.6.1.4.1.2162.4.1.7.0", //memFragmentation
                ".1.3.6.1.4.1.2162.4.1.9.2.0", //MiddleWare
                ".1.3.6.1.4.1.2162.4.1.9.3.0", //MobilityAgent
                ".1.3.6.1.4.1.2162.4.1.9.4.1.2.1", //ProvisioningBEService
                ".1.3.6.1.4.1.2162.4.2.1.0", //PrimaryIPaddr
                ".1.3.6.1.4.1.2162.4.2.2.0", //SecondaryIPaddr
                ".1.3.6.1.4.1.2162.4.2.3.0", //PrimaryStatus
                ".1.3.6.1.4.1.2162.4.2.4.0", //SecondaryStatus
                ".1.3.6.1.4.1.2162.4.3.1.0", //Total event no
                ".1.3.6.1.4.1.2162.4.3.2.0", //Total alarm no
                ".1.3.6.1.4.1.2162.4.3.3.0", //Total event in buffer
                ".1.3.6.1.4.1.2162.4.3.4.0", //Total alarm in buffer
                ".1.3.6.1.4.1.2162.4.4.1.0", //Poller number
                ".1.3.6.1.4.1.2162.4.4.2.0", //Active poller number
                ".1.3.6.1.4.1.2162.4.4.3.0", //Threshold obj number
            };
            // The reply array is stored as one record in the same order as the OID list, so
            // inserting or reordering an OID shifts every later position that consumers read.
            String values[] = SNMPClient.getValues(snmpSystemTarget, snmpSystemComunity, oid,null, snmpVersion);
            if(values!=null){
                saveAttribute("system", "parameters", values, pluginProperties);
            }
            //Load system alarm dashboard
            TableAttr attr = new TableAttr(new String[]{"1.3.6.1.4.1.2162.4.3.10.1.1","1.3.6.1.4.1.2162.4.3.10.1.2"}, new String[][]{null,null}, "system", "", "alarms" );
            // The dashboard is a two-column table without label lists, recorded under type
            // "system" and name "alarms".
            Map alarmDasboard = SNMPClient.getTable(snmpSystemTarget, snmpSystemComunity,attr.getOids(),null,null,snmpVersion );
            // A null reply is skipped without an error record, while an exception is caught below
            // and does add one.
            if(alarmDasboard != null) {
                attr.save(alarmDasboard, pluginProperties);
            }
        } catch (Throwable t){
            logger.error("Load BroadsoftEMS System properties error: "+t.getMessage());
            // The message is recorded under "error"/"system" so the failure reaches the caller
            // with the data.
            saveAttribute("error", "system", t.getMessage(), pluginProperties);
        }
    }
    
    /**
     * Walks the alarm table column by column with GETNEXT, fetching each row's other columns by
     * its index suffix. Each row goes both into the per-object cache and into this result.
     */
    private void loadAlarmsProperties(ArrayList<Object> pluginProperties, Long managedObjectId){
        try{
            // The cache is created lazily on the first live walk.
            if(alarmsTables==null) alarmsTables = new HashMap<Long, ArrayList<String[]>>();
            // Replaces this object's previous rows before walking, so a walk that fails partway
            // leaves only the rows read so far.
            alarmsTables.put(managedObjectId, new ArrayList<String[]>());
            VariableBinding vb;
            String alarmEntity="1.3.6.1.4.1.2162.4.3.11.1.3";
            String alarmSeverity="1.3.6.1.4.1.2162.4.3.11.1.4";
            String alarmCreateTime="1.3.6.1.4.1.2162.4.3.11.1.6";
            String alarmCategory="1.3.6.1.4.1.2162.4.3.11.1.8";
            String pattern="1.3.6.1.4.1.2162.4.3.11.1.1";
            // The walk starts at the column OID itself, so the first GETNEXT returns its first
            // row.
            String oid=pattern;
            Integer i = 0;
            //Load system alarms
            do{
                // One GETNEXT per row; the returned OID becomes the next starting point, so each
                // call moves one row down the column.
                vb = SNMPClient.getNextValue(snmpSystemTarget, snmpSystemComunity, oid, snmpVersion);
                // Leaving the column's subtree ends the walk, and the loop condition below checks
                // the same test to stop.
                if(vb!=null && vb.getOid().toString().startsWith(pattern)){
                    oid=vb.getOid().toString();
                    String source=vb.getVariable().toString();
                    // An endOfMibView variable means the agent has no more data, so the loop stops
                    // even though the OID is still under the pattern.
                    if("endOfMibView".equals(source)) break;
                    // Stripping the column prefix leaves the row index suffix; for example, an OID
                    // of pattern + ".17" gives ".17".
                    String id = oid.replaceFirst(pattern, "");
                    // The same suffix addresses the row's entity, severity, creation time and
                    // category columns.
                    String[] oids = new String[]{ alarmEntity+id, alarmSeverity+id, alarmCreateTime+id, alarmCategory+id };
                    String[] values = SNMPClient.getValues(snmpSystemTarget, snmpSystemComunity, oids, null, snmpVersion);
                    // If the row fetch returns null, the row is skipped but the walk goes on from
                    // its OID.
                    if(values != null ){
                        i++;
                        String[] alarms = { source, values[0], values[1], values[2], values[3] };
                        // Each row holds five fields: the walked column value followed by the four
                        // fetched values in request order.
                        alarmsTables.get(managedObjectId).add(alarms);
                        saveAttribute("alarms", "list", alarms, pluginProperties);
                        logger.info("Alarm "+i.toString()+" - "+source+" "+values[0]);
                    }
                }
            } while(vb!=null && vb.getOid().toString().startsWith(pattern));
            
        } catch (Throwable t){
            logger.error("Load BroadsoftEMS Alarms properties error: "+t.getMessage());
            // The message is recorded under "error"/"alarms", and the rows saved before the
            // failure stay both in the result and in the cache.
            saveAttribute("error", "alarms", t.getMessage(), pluginProperties);
        }
    }
    
    /**
     * Returns null, not an empty collection.
     */
    public Collection<CounterTemplateDTO> getCommonCounterTemplatesV2() {
        return null;
    }

    /**
     * Builds one template per system metric, all tied to the module's counter type and each naming
     * its source in the "oid" parameter.
     */
    public Collection<CounterTemplateDTO> getDeviceCounterTemplatesV2() {
        String counterType = BroadsoftCounter.getName();
        Collection<CounterTemplateDTO> result = new ArrayList<CounterTemplateDTO>();
        Map<String, String> counterParams;
        CounterTemplateDTO template;
        counterParams = new HashMap<String, String>();
        // This parameter combines two OIDs in one expression, used memory over total memory times
        // 100, rather than naming a single OID like the other templates.
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.1.5.0/.1.3.6.1.4.1.2162.4.1.4.0*100");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "EMS Memory Usage", new Integer(-1), new Integer(-1),
                new Integer(4), new Integer(3), new Integer(3), 0f, 0f,
                80f, 95f, new Integer(-1), "10", "%", 300000,
                counterType, counterParams, true, false);
        result.add(template);
                
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.3.1.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Events number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.3.2.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Alarms number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.3.3.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Events in buffer number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.3.4.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Alarms in buffer number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.4.1.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Poolled objects number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.4.2.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Active pollers number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        counterParams = new HashMap<String, String>();
        counterParams.put("oid", ".1.3.6.1.4.1.2162.4.4.3.0");
        template = CounterHelper.makeCounterTemplateMultiParams(
                "Threshold objects number", new Integer(-1), new Integer(-1),
                new Integer(1), 0f, 0f, 0f, 0f,
                new Integer(-1), "10", "count", 300000,
                counterType, counterParams, false, false);
        result.add(template);
        
        return result;
    }
    
    /**
     * Each overload appends one array shaped as type, sub-type, name, value; the forms without a
     * sub-type pass an empty string.
     */
    private static void saveAttribute(String paramType, String paramName, String paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }
    
    /**
     * Scalar values are stored as a String array of four, and array values as an Object array of
     * four.
     */
    private static void saveAttribute(String paramType, String paramSubType, String paramName, String paramValue, Collection<Object> pluginProperties) {
        String[] data = new String[] {paramType, paramSubType, paramName, paramValue};
        pluginProperties.add(data);
    }
    
    /**
     * Holds a single row, such as the system metrics or one alarm, as the fourth element.
     */
    private static void saveAttribute(String paramType, String paramSubType, String paramName, String[] paramValues, Collection<Object> pluginProperties) {
        Object[] data = new Object[] {paramType, paramSubType, paramName, paramValues};
        pluginProperties.add(data);
    }
    
    private static void saveAttribute(String paramType, String paramName, String[] paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }
    
    /**
     * Holds a whole table matrix from TableAttr.save as the fourth element.
     */
    private static void saveAttribute(String paramType, String paramSubType, String paramName, String[][] paramValues, Collection<Object> pluginProperties) {
        Object[] data = new Object[] {paramType, paramSubType, paramName, paramValues};
        pluginProperties.add(data);
    }
    
    private static void saveAttribute(String paramType, String paramName, String[][] paramValue, Collection<Object> pluginProperties) {
        saveAttribute(paramType, "", paramName, paramValue, pluginProperties);
    }
            
}
