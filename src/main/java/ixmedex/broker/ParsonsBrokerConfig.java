/*
 * Sets up the broker's working folders and file paths under a given output folder, all inside the
 * constructor. The constructor creates the folder with Programs and Transforms subfolders, records
 * the paths of four .bro data files inside it, and copies each entry of the working directory's
 * Programs/Java and Transforms/Java into the new subfolders. Getters then return these paths, the
 * program and transform counts that callers set after construction, and fixed evaluation limits
 * kept in static fields shared by every instance.
 */
package ixmedex.broker;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ParsonsBrokerConfig implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * These limits are static, so every instance shares them and serialization does not write them.
   * No code here changes them, so each getter returns its initial value, such as 2 for evalNumber.
   */
  private static int evalNumber = 2;
  private static int numberOfStudentEvals = 5000;
  private static int maxNumberOfStudentEvals = 1000;
  private static int maxNumberOfGenotypeEvals = 10000;

  /**
   * Both counts start at 0 in the constructor and stay 0 until the matching setter is called.
   */
  private int numberOfPrograms;
  private int numberOfTransforms;

  private String programsFolderName;
  private String transformsFolderName;

  private String studentEvalDataFileName;
  private String genotypeEvalDataFileName;
  private String genotypeQueueFileName;
  private String genotypeQueueForScoreFileName;

  private String outputFolder;

  public ParsonsBrokerConfig(String outputFolder)
  {
    this.outputFolder = outputFolder;
    this.numberOfPrograms = 0;
    this.numberOfTransforms = 0;
    // Each flag is true only if its mkdir call made that folder just now. mkdir returns false when
    // the folder already exists or cannot be made, so a rerun into an existing folder logs no
    // success message but still continues.
    boolean outFolderCreated = false;
    boolean progFolderCreated = false;
    boolean transFolderCreated = false;

    // Paths are built by plain concatenation with "/", so outputFolder should not end in a
    // separator. For "out", this gives "out/Programs/", with a trailing slash.
    String programsFolder = this.outputFolder + "/Programs/";
    String transformsFolder = this.outputFolder + "/Transforms/";
    File progFolder = null;
    File transFolder = null;
    // The output folder is made before its subfolders because mkdir creates a single level and
    // fails when the parent is missing.
    try {
      // Create main folder
      outFolderCreated = (new File(this.outputFolder)).mkdir();

      // Create inner folders
      progFolder = new File(programsFolder);
      progFolderCreated = progFolder.mkdir();
      transFolder = new File(transformsFolder);
      transFolderCreated = transFolder.mkdir();

    } catch (SecurityException se) {
      if (outFolderCreated) {
        this.log("Error while creating the directory: " + this.outputFolder);
      }

      if (progFolderCreated) {
        this.log("Error while creating the directory: " + programsFolder);
      }

      if (transFolderCreated) {
        this.log("Erro while creating the directory: " + transformsFolder);
      }

      System.out.println(se);
    }

    // The success message needs all three folders to have been newly created by this run.
    if (outFolderCreated && progFolderCreated && transFolderCreated) {
      this.log("Successfully created all the directories ");
    }

    // initialize the data file names
    String studentEvalDataFile = this.outputFolder + "/students.bro";
    String genotypeEvalDataFile = this.outputFolder + "/genotypes.bro";
    String genotypeQueueFile = this.outputFolder + "/genotypeQueue.bro";
    String genotypeQueueForScoreFile =
      this.outputFolder + "/genotypeQueueForScore.bro";

    this.studentEvalDataFileName = studentEvalDataFile;
    this.genotypeEvalDataFileName = genotypeEvalDataFile;
    this.genotypeQueueFileName = genotypeQueueFile;
    this.genotypeQueueForScoreFileName = genotypeQueueForScoreFile;
    this.programsFolderName = programsFolder;
    this.transformsFolderName = transformsFolder;

    // Copy all files from /Programs/Java to programsFolder folder and
    // /Transforms/Java to transformsFolder folder

    String workingDir = System.getProperty("user.dir");
    File programsDir = new File(workingDir + "/Programs/Java");
    Path destProgDir = progFolder.toPath();

    File transformsDir = new File(workingDir + "/Transforms/Java");
    Path destTransDir = transFolder.toPath();

    // One IOException ends all remaining copies, including the transforms if it came while copying
    // programs. It is only printed, and construction still completes.
    try {
      File[] files = programsDir.listFiles();
      if (files != null) {
        for (File f : files) {
          Path srcFile = f.toPath();
          // An existing copy from an earlier run is replaced, so a restart copies every file.
          Files.copy(srcFile, destProgDir.resolve(srcFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
      }

      files = transformsDir.listFiles();
      if (files != null) {
        for (File f : files) {
          Path srcFile = f.toPath();
          Files.copy(srcFile, destTransDir.resolve(srcFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the class's serialVersionUID constant, which is 1.
   */
  public long getUID()
  {
    return serialVersionUID;
  }

  /**
   * Writes to standard output, with a fixed tag and tabs before the message.
   */
  private void log(String msg)
  {
    System.out.print("[ParsonsBroker]\t\t");
    System.out.println(msg);
  }

  /**
   * @return the programsFolderName
   */
  public String getProgramsFolderName()
  {
    return programsFolderName;
  }

  /**
   * @return the transformsFolderName
   */
  public String getTransformsFolderName()
  {
    return transformsFolderName;
  }

  /**
   * @param numberOfPrograms
   *                the numberOfPrograms to set
   */
  public void setNumberOfPrograms(int numberOfPrograms)
  {
    this.numberOfPrograms = numberOfPrograms;
  }

  /**
   * @param numberOfTransforms
   *                the numberOfTransforms to set
   */
  public void setNumberOfTransforms(int numberOfTransforms)
  {
    this.numberOfTransforms = numberOfTransforms;
  }

  /**
   * @return the numberOfPrograms
   */
  public int getNumberOfPrograms()
  {
    return numberOfPrograms;
  }

  /**
   * @return the numberOfTransforms
   */
  public int getNumberOfTransforms()
  {
    return numberOfTransforms;
  }

  /**
   * @return the evalNumber
   */
  public int getNumberOfEvalsBeforeReturn()
  {
    return evalNumber;
  }

  /**
   * @return the numberOfStudentEvals
   */
  public int getNumberOfStudentEvals()
  {
    return numberOfStudentEvals;
  }

  /**
   * @return the maxNumberOfStudentEvals
   */
  public int getMaxNumberOfStudentEvals()
  {
    return maxNumberOfStudentEvals;
  }

  /**
   * @return the maxNumberOfGenotypeEvals
   */
  public int getMaxNumberOfGenotypeEvals()
  {
    return maxNumberOfGenotypeEvals;
  }

  /**
   * @return the studentEvalDataFileName
   */
  public String getStudentEvalDataFileName()
  {
    return studentEvalDataFileName;
  }

  /**
   * @return the genotypeEvalDataFileName
   */
  public String getGenotypeEvalDataFileName()
  {
    return genotypeEvalDataFileName;
  }

  /**
   * @return the genotypeQueueFileName
   */
  public String getGenotypeQueueFileName()
  {
    return genotypeQueueFileName;
  }

  /**
   * @return the genotypeQueueForScoreFileName
   */
  public String getGenotypeQueueForScoreFileName()
  {
    return genotypeQueueForScoreFileName;
  }

  /**
   * @return the outputFolder
   */
  public String getOutputFolder()
  {
    return outputFolder;
  }
}
