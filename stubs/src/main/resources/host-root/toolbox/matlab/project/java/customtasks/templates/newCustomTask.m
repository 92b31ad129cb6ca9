function result = newCustomTask(file)
% A custom task: it runs on each file of the batch job, and what it returns shows as that file's result.
result = [];
end
