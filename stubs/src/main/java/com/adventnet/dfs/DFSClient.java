// Stand-in for the maker's DFS (com.adventnet.dfs): the files of one space in a local folder,
// <root>/<space>/<blockId>/<path>. A write goes to a temporary file that takes the file's place when the
// stream is closed, or, inside an atomic write, when the atomic write ends. Resources (the resource API)
// are files whose resource id is recorded in <block>/.resources/<resourceId>, which holds the path.
package com.adventnet.dfs;

import org.apache.hadoop.dfs.FailedDeletionInfo;
import org.json.JSONObject;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DFSClient {

    static final String DEFAULT_BLOCK = "1";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path spaceDir;
    private String blockId;
    private WriteResponse writeResponse;
    private String overWriteId;
    private List<Pending> atomicFiles;
    private String atomicBlockId;
    private int atomicMaxFiles;

    DFSClient(Path root, String space, String blockId) {
        this.spaceDir = root.resolve(space);
        this.blockId = blockId;
    }

    public OutputStream write(String path) throws DFSException {
        return write(path, false);
    }

    public OutputStream write(String path, boolean overwrite) throws DFSException {
        return open(blockId, path, overwrite, null);
    }

    // resource: {filePath}
    public OutputStream writeAsResource(JSONObject resource) throws DFSException {
        return open(blockId, resource.getString("filePath"), false, newResourceId());
    }

    // resource: {filePath, resourceId, blockId}; an unknown resource id over an existing file gets a new id
    public OutputStream updateResource(JSONObject resource) throws DFSException {
        String path = resource.getString("filePath");
        String block = resource.optString("blockId", null);
        if (!Files.exists(file(block, path))) {
            throw new DFSIOException(DFSException.FILE_NOT_FOUND, "No file " + path + " in block " + block, null);
        }
        String resourceId = resource.optString("resourceId", null);
        if (resourceId == null || !Files.exists(file(block, ".resources/" + resourceId))) {
            resourceId = newResourceId();
        }
        return open(block, path, true, resourceId);
    }

    public InputStream read(String path, String blockId, boolean latest) throws DFSException {
        try {
            return Files.newInputStream(file(blockId, path));
        } catch (IOException e) {
            throw failure(path, e);
        }
    }

    // resource: {filePath, resourceId, blockId}
    public InputStream readFromResource(JSONObject resource) throws DFSException {
        String block = resource.optString("blockId", null);
        return read(resourcePath(block, resource.getString("resourceId")), block, true);
    }

    public boolean exists(String path, String blockId) throws DFSException {
        return Files.exists(file(blockId, path));
    }

    public FileInfo getDetail(String path, String blockId) throws DFSException {
        try {
            return new FileInfo(path, blockId, Files.size(file(blockId, path)));
        } catch (IOException e) {
            throw failure(path, e);
        }
    }

    public FileInfo getDetail(FileResourceInfo resource, String blockId) throws DFSException {
        return getDetail(resourcePath(blockId, resource.resourceId), blockId);
    }

    public boolean delete(String path, String blockId) throws DFSException {
        try {
            return Files.deleteIfExists(file(blockId, path));
        } catch (IOException e) {
            throw failure(path, e);
        }
    }

    // answers the paths that could not be deleted, or null when all are gone
    public FailedDeletionInfo deleteFiles(List<String> paths, String blockId) throws DFSException {
        List<String> failed = new ArrayList<>();
        for (String path : paths) {
            try {
                delete(path, blockId);
            } catch (DFSException e) {
                failed.add(path);
            }
        }
        return failed.isEmpty() ? null : new FailedDeletionInfo(failed);
    }

    public void deleteFileResources(List<FileResourceInfo> resources, String blockId, boolean sync) throws DFSException {
        for (FileResourceInfo resource : resources) {
            delete(resource.path, blockId);
            delete(".resources/" + resource.resourceId, blockId);
        }
    }

    public void deleteFileInfoListSync(List<FileInfo> files) throws DFSException {
        for (FileInfo info : files) {
            delete(info.path, info.blockId);
        }
    }

    // the block of the last write, else the block the client was given
    public String getBlockId() {
        return blockId;
    }

    // the response of the last write: null unless it went through the resource API
    public WriteResponse getWriteResponse() {
        return writeResponse;
    }

    // an id for the last write when it replaced a file, else null
    public String getOverWriteId() {
        return overWriteId;
    }

    // files written until endAtomicWrite appear together then, or not at all after rollbackAtomicWrite
    public String startAtomicWrite(String firstPath, int maxFiles) throws DFSException {
        if (atomicFiles != null) {
            throw new DFSException(DFSException.ERROR, "An atomic write is already open in block " + atomicBlockId, null);
        }
        atomicFiles = new ArrayList<>();
        atomicBlockId = blockId != null ? blockId : DEFAULT_BLOCK;
        atomicMaxFiles = maxFiles;
        return atomicBlockId;
    }

    public void endAtomicWrite() throws DFSException {
        List<Pending> files = closeAtomicWrite();
        try {
            for (Pending file : files) {
                file.commit();
            }
        } catch (IOException e) {
            throw new DFSIOException(DFSException.ERROR, "Atomic write failed", e);
        }
    }

    public void rollbackAtomicWrite() throws DFSException {
        List<Pending> files = closeAtomicWrite();
        try {
            for (Pending file : files) {
                Files.deleteIfExists(file.tmp);
            }
        } catch (IOException e) {
            throw new DFSIOException(DFSException.ERROR, "Rollback failed", e);
        }
    }

    private List<Pending> closeAtomicWrite() throws DFSException {
        if (atomicFiles == null) {
            throw new DFSException(DFSException.ERROR, "No atomic write is open", null);
        }
        List<Pending> files = atomicFiles;
        atomicFiles = null;
        return files;
    }

    private OutputStream open(String block, String path, boolean overwrite, String resourceId) throws DFSException {
        List<Pending> batch = atomicFiles;
        if (batch != null) {
            block = atomicBlockId;
            if (batch.size() >= atomicMaxFiles) {
                throw new DFSIOException(DFSException.ERROR, "More than " + atomicMaxFiles + " files in one atomic write", null);
            }
        } else if (block == null) {
            block = blockId != null ? blockId : DEFAULT_BLOCK;
        }
        Path target = file(block, path);
        boolean exists = Files.exists(target);
        if (exists && !overwrite) {
            throw new DFSIOException(DFSException.FILE_ALREADY_EXISTS, "File already exists: " + path + " in block " + block, null);
        }
        Path record = resourceId == null ? null : file(block, ".resources/" + resourceId);
        try {
            Path tmpDir = Files.createDirectories(spaceDir.resolve(block).resolve(".tmp"));
            Pending file = new Pending(Files.createTempFile(tmpDir, "w", null), target, record, path);
            blockId = block;
            writeResponse = resourceId == null ? null : new WriteResponse(block, resourceId);
            overWriteId = exists ? UUID.randomUUID().toString() : null;
            return new FilterOutputStream(Files.newOutputStream(file.tmp)) {
                private boolean closed;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    if (closed) {
                        return;
                    }
                    closed = true;
                    super.close();
                    if (batch != null) {
                        batch.add(file);
                    } else {
                        file.commit();
                    }
                }
            };
        } catch (IOException e) {
            throw new DFSIOException(DFSException.ERROR, "Cannot write " + path, e);
        }
    }

    // a written file waiting in tmp for its place at target; record (or null) is its resource record
    private record Pending(Path tmp, Path target, Path record, String path) {

        void commit() throws IOException {
            Files.createDirectories(target.getParent());
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            if (record != null) {
                Files.createDirectories(record.getParent());
                Files.writeString(record, path, StandardCharsets.UTF_8);
            }
        }
    }

    private String resourcePath(String block, String resourceId) throws DFSException {
        try {
            return Files.readString(file(block, ".resources/" + resourceId), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw failure("resource " + resourceId, e);
        }
    }

    private Path file(String block, String path) {
        return spaceDir.resolve(block != null ? block : DEFAULT_BLOCK).resolve(path);
    }

    private static DFSException failure(String path, IOException e) {
        if (e instanceof NoSuchFileException) {
            return new DFSException(DFSException.FILE_NOT_FOUND, "No such file: " + path, e);
        }
        return new DFSIOException(DFSException.ERROR, "Cannot access " + path, e);
    }

    private static String newResourceId() {
        String id = new BigInteger(130, RANDOM).toString(36);
        return "0".repeat(Math.max(0, 26 - id.length())) + id;
    }
}
